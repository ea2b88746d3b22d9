/*
 * Cancel button of the exit dialog. It does nothing itself, so the dialog's own closing on a
 * button press keeps the exam running.
 */
package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;

class ExamExitCancelListener implements DialogInterface.OnClickListener {
    final UITestPager pager;

    ExamExitCancelListener(UITestPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
