/*
 * Reads the reply to a submitted test. It posts SUCCESS when Body equals true, ignoring case, and
 * ERROR otherwise, and logs successful replies under ExamController.TAG.
 */
package com.fenvatec.ksbao.controller;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交试题的解析逻辑 <br>
 */
class SubmitTestResponseHandler extends AsyncHttpResponseHandler {
    private final Handler handler;
    final ExamController controller;

    SubmitTestResponseHandler(ExamController controller, Handler handler) {
        this.controller = controller;
        this.handler = handler;
    }

    @Override
    public void onSuccess(int statusCode, String result) {
        Message msg = controller.makeMsg(result);
        if (msg.what != Controller.ERROR_STRING) {
            try {
                JSONObject jo = new JSONObject(result);
                // getString returns a non-string Body as text, so both a JSON true and the text
                // TRUE pass this test.
                if (jo.getString("Body").equalsIgnoreCase("true")) {
                    msg.what = Controller.SUCCESS;
                    Log.i(ExamController.TAG, "提交试题成功：" + result);
                } else {
                    msg.what = Controller.ERROR;
                }
            } catch (JSONException e) {
                // A parse failure replaces msg instead of sending early, so the send below posts
                // just one message.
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
