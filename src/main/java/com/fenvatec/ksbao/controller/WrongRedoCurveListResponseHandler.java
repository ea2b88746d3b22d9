/*
 * Parses a wrong-question list grouped by key and count. Each Body item gives Key and Value, and
 * the resulting maps use the same Subject, SbjId and TestNum keys as the chapter list, so the same
 * screens can show them. The list is posted to the caller's Handler as SUCCESS, a JSON failure as
 * an error message, and a network failure as a network error.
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
 * 获取考试科目列表的解析逻辑 <br>
 */
class WrongRedoCurveListResponseHandler extends AsyncHttpResponseHandler {
    private final Handler handler;
    final ExamController controller;

    WrongRedoCurveListResponseHandler(ExamController controller, Handler handler) {
        this.controller = controller;
        this.handler = handler;
    }

    @Override
    public void onSuccess(int statusCode, String result) {
        Message msg = controller.makeMsg(result);
        if (msg.what != Controller.ERROR_STRING) {
            try {
                List<Map<String, String>> subjectlist = new ArrayList<Map<String, String>>();
                JSONObject jsonObjs = new JSONObject(result);
                JSONArray bodyArray = jsonObjs.getJSONArray("Body");
                for (int i = 0; i < bodyArray.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("Subject", bodyArray.getJSONObject(i).getString("Key"));
                    // The reply has no id, so SbjId is the item's 1-based position as text, e.g.
                    // the third item gets 3. It changes if the server reorders the items.
                    map.put("SbjId", "" + (i + 1));
                    // Value is shown as a question count, e.g. 12 becomes 共12题.
                    map.put("TestNum", "共" + bodyArray.getJSONObject(i).getString("Value") + "题");
                    subjectlist.add(map);
                }
                msg.what = Controller.SUCCESS;
                msg.obj = subjectlist;
            } catch (JSONException e) {
                // The error replaces msg, so the send below posts only the error.
                msg = controller.makeErrorMessage(AppException.json(e));
            }
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onFailure(Throwable error, String result) {
        handler.sendMessage(controller.makeErrorMessage(AppException.network(error)));
    }
}
