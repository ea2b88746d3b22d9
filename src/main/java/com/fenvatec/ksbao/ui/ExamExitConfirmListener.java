/*
 * Confirms leaving the exam and always finishes the pager activity afterwards. Progress is kept
 * only if at least one topic was answered, the mode is not Browse, the redo view is off and the
 * user is logged in.
 */
package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;

import com.fenvatec.ksbao.bean.ExamMode;

class ExamExitConfirmListener implements DialogInterface.OnClickListener {
    final UITestPager pager;

    ExamExitConfirmListener(UITestPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (pager.examPaper.getDoneTopic().size() > 0) {
            pager.examPaper.setViewMode(pager.examPaper.getMode());
            if (pager.examPaper.getMode() != ExamMode.Browse
                    && !pager.isShowRedo) {
                // Stores the current page index on the paper before the record and history are
                // written, so that position is saved with them.
                pager.examPaper.setTheTag(pager.testPager.getCurrentItem());
                if (pager.getContext().getSession().isLogin()) {
                    pager.saveToRecord(pager.examPaper);
                    pager.saveHistory(pager.examPaper);
                }
            }
        }
        pager.finish();
    }
}
