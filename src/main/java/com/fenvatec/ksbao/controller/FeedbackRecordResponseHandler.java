/*
 * Parses the feedback history reply. Body is an array of rows, and each row is itself an array
 * read by position: id, content, time, cName and eName. Each row becomes a map that the list
 * screens read by key, and the list is posted to the caller's Handler as SUCCESS. A null or empty
 * array gives ERROR, and a network failure is posted as an http error.
 */
package com.fenvatec.ksbao.controller;

import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考生意见反馈历史记录的解析逻辑 <br>
 */
class FeedbackRecordResponseHandler extends AsyncHttpResponseHandler {
    private final Handler handler;
    final FeedbackController controller;

    FeedbackRecordResponseHandler(FeedbackController controller, Handler handler) {
        this.controller = controller;
        this.handler = handler;
    }

    @Override
    public void onSuccess(int statusCode, String result) {
        Message msg = controller.makeMsg(result);
        if (msg.what != Controller.ERROR_STRING) {
            try {
                JSONObject obj = new JSONObject(result);
                JSONArray array = obj.getJSONArray("Body");
                List<Map<String, Object>> localFeedbackrecord = new ArrayList<Map<String, Object>>();
                StringBuffer feedContent = null;
                // A null or empty Body array is reported as ERROR, not as a SUCCESS with an empty
                // list.
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {

                        // 后台接受的内容格式处理
                        Map<String, Object> map = new HashMap<String, Object>();

                        // Each row must hold at least five items; a shorter row throws
                        // JSONException and ends the parse.
                        map.put("id", array.getJSONArray(i).get(0).toString());
                        feedContent = new StringBuffer();
                        feedContent.append(array.getJSONArray(i).get(1).toString());
                        String datetime = array.getJSONArray(i).get(2).toString();
                        // When the time text contains a slash, only the part starting two
                        // characters after the last slash is kept, e.g. ab/cde keeps de. The
                        // result is appended directly after the content with no separator.
                        if (datetime.contains("/")) {
                            datetime = datetime.substring(datetime.lastIndexOf("/") + 2, datetime.length());
                        }
                        feedContent.append(datetime);

                        // The key is spelled conent, and anything reading these maps must use that
                        // exact spelling.
                        map.put("conent", feedContent.toString());
                        map.put("cName", array.getJSONArray(i).get(3).toString());
                        map.put("eName", array.getJSONArray(i).get(4).toString());
                        localFeedbackrecord.add(map);
                    }

                    msg.what = Controller.SUCCESS;
                    msg.obj = localFeedbackrecord;
                } else {
                    msg.what = Controller.ERROR;
                }
            } catch (JSONException e) {
                handler.sendMessage(controller.makeErrorMessage(AppException.json(e)));
            }
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onFailure(Throwable error, String result) {
        handler.sendMessage(controller.makeErrorMessage(AppException.http(error)));
    }

}
