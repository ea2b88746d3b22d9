/*
 * Turns a test paper reply into an ExamPaper through ExamController.analyzeTest and posts it to
 * the caller's Handler. A paper with no topics, or a NullPointerException while building it, is
 * posted as ERROR_STRING with a message for the user. Other JSON or runtime failures become
 * AppException error messages.
 */
package com.fenvatec.ksbao.controller;

import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;

import org.json.JSONException;

/**
 * 考试试卷的解析逻辑 <br>
 */
class RankingWrongResponseHandler extends AsyncHttpResponseHandler {
    private final Handler handler;
    final ExamController controller;

    RankingWrongResponseHandler(ExamController controller, Handler handler) {
        this.controller = controller;
        this.handler = handler;
    }

    @Override
    public void onSuccess(int statusCode, String result) {
        Message msg = controller.makeMsg(result);
        if (msg.what != Controller.ERROR_STRING) {
            try {
                // 构建返回考试试卷实体对象
                ExamPaper paper = new ExamPaper();
                // SUCCESS is set before parsing so a failure below can overwrite it. The emptiness
                // check reads the same paper object passed to analyzeTest, so it depends on
                // analyzeTest filling that object.
                msg.what = Controller.SUCCESS;
                msg.obj = controller.analyzeTest(result, paper);

                if (paper.getTopicList().isEmpty()) {
                    msg.what = Controller.ERROR_STRING;
                    msg.obj = "获取试题失败，请稍后重试，如果还是无法使用请通过意见反馈给我们。";
                }
            } catch (JSONException e) {
                handler.sendMessage(controller.makeErrorMessage(AppException.json(e)));
                return;
            } catch (NullPointerException e) {
                msg.what = Controller.ERROR_STRING;
                msg.obj = "抽取试题失败，请通过意见反馈给我们。";
            } catch (Exception e) {
                handler.sendMessage(controller.makeErrorMessage(AppException.run(e)));
                return;
            }
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onFailure(Throwable error) {
        // A failure here is reported as a network error.
        handler.sendMessage(controller.makeErrorMessage(AppException.network(error)));
    }
}
