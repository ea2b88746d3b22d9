/*
 * Handles the reply to a feedback submission by posting SUCCESS with a fixed success text to the
 * caller's Handler.
 */
package com.fenvatec.ksbao.controller;

import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;

class FeedbackSubmitResponseHandler extends AsyncHttpResponseHandler {
    private final Handler handler;
    final FeedbackController controller;

    FeedbackSubmitResponseHandler(FeedbackController controller, Handler handler) {
        this.controller = controller;
        this.handler = handler;
    }

    @Override
    public void onSuccess(int statusCode, String result) {
        Message msg = controller.makeMsg(result);
        // The reply body is not inspected: any result that makeMsg did not mark ERROR_STRING
        // counts as submitted, and obj becomes the fixed Chinese text meaning the submission
        // succeeded.
        if (msg.what != Controller.ERROR_STRING) {

            msg.what = Controller.SUCCESS;
            msg.obj = "提交成功";

        }
        handler.sendMessage(msg);
    }

    @Override
    public void onFailure(Throwable error, String result) {
        handler.sendMessage(controller.makeErrorMessage(AppException.http(error)));
    }
}
