/*
 * Connects the feedback screens to FeedbackService and TestDBService. The submit, history and
 * delete calls each give the service a new response handler bound to this controller and the
 * caller's Handler, so their results arrive later as Messages. init must run first because it
 * fetches both services.
 */
package com.fenvatec.ksbao.controller;

import android.content.Context;
import android.os.Handler;

import com.fenvatec.ksbao.service.FeedbackService;
import com.fenvatec.ksbao.service.TestDBService;

/**
 * 考生意见反馈控制类 <br>
 */
public class FeedbackController extends Controller {

    private static final long serialVersionUID = -5931056112082239604L;

    private FeedbackService feedbackService;
    private TestDBService dbService;

    @Override
    public void init(Context context) {
        super.init(context);
        this.feedbackService = getContext().getComponent(FeedbackService.class);
        this.dbService = getContext().getComponent(TestDBService.class);
    }

    public void getfeedback(int batchId, String on, String feedback, String userId, Handler handler) {
        feedbackService.feedback(batchId, on, feedback, userId, new FeedbackSubmitResponseHandler(this, handler));
    }

    public void getFeedbackrecord(Handler handler) {
        feedbackService.getFeedbackrecord(new FeedbackRecordResponseHandler(this, handler));
    }

    public void getDelete(String feedBackId, String userId, Handler handler) {
        feedbackService.getDelete(feedBackId, userId, new FeedbackDeleteResponseHandler(this, handler));
    }

    /**
     * Unlike the other calls, this one is synchronous and returns the batch id straight from the
     * local database service.
     */
    public int getBatchId(int userId) {
        return dbService.getBatchId(userId);
    }
}
