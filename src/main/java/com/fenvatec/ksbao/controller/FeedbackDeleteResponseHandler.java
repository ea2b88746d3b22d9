/*
 * Parses the server reply to a feedback deletion and posts the outcome to the caller's Handler:
 * SUCCESS when the JSON Body is true and ERROR when it is false.
 */
package com.fenvatec.ksbao.controller;

import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除意见反馈内容的解析逻辑 <br>
 */
class FeedbackDeleteResponseHandler extends AsyncHttpResponseHandler {
    private final Handler handler;
    final FeedbackController controller;

    FeedbackDeleteResponseHandler(FeedbackController controller, Handler handler) {
        this.controller = controller;
        this.handler = handler;
    }

    @Override
    public void onSuccess(int statusCode, String result) {
        Message msg = controller.makeMsg(result);
        // A reply that makeMsg marked as ERROR_STRING skips parsing and is posted unchanged.
        if (msg.what != Controller.ERROR_STRING) {
            try {
                JSONObject obj = new JSONObject(result);

                // 后台接受的内容格式处理
                boolean deleterecord = obj.getBoolean("Body");
                if (deleterecord) {
                    msg.what = Controller.SUCCESS;
                } else {
                    msg.what = Controller.ERROR;
                }
            } catch (JSONException e) {
                // A missing or non-boolean Body posts a JSON error instead, and the method returns
                // so msg is not sent as well.
                handler.sendMessage(controller.makeErrorMessage(AppException.json(e)));
                return;
            }

        }
        handler.sendMessage(msg);
    }

    @Override
    public void onFailure(Throwable error, String result) {
        // A transport failure becomes an http AppException error message; the reply text is
        // ignored.
        handler.sendMessage(controller.makeErrorMessage(AppException.http(error)));
    }
}
