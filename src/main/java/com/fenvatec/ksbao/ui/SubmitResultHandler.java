/*
 * Handles the outcome of submitting the paper. Failure codes -4, -2 and -1 show a toast, but for
 * every code the submit dialog is dismissed and the result screen opens, so a failed submit still
 * reaches the results.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.common.UIHelper;

class SubmitResultHandler extends Handler {
    final UITestPager pager;

    SubmitResultHandler(UITestPager pager) {
        this.pager = pager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case -4:
                // Crash
                ((AppException) msg.obj).makeToast(pager.getContext());
                break;
            case -2:
                // Error
                UIHelper.toastMessage(pager.getContext(), msg.obj.toString());
                break;
            case -1:
                // Error
                UIHelper.toastMessage(pager.getContext(), "提交错误");
                break;
            default:
                break;
        }
        pager.submitDialog.dismiss();
        String subjectsName = pager.getIntent().getStringExtra("title");
        Intent intent = pager.getIntent();
        // Reuses the pager's own intent with all its extras, and adds the title extra again under
        // subjectsName for UITestResult.
        intent.setClass(pager, UITestResult.class);
        intent.putExtra("subjectsName", subjectsName);
        pager.startActivity(intent);
    }
}
