/*
 * Leaves the pager, which is always finished. Progress is saved only if a topic was answered, the
 * mode is not Browse, the redo view is off and the user is logged in. In that case the current
 * page index is stored as the paper's tag before the record and history are written.
 */
package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;

import com.fenvatec.ksbao.bean.ExamMode;

class TrialExitListener implements DialogInterface.OnClickListener {
    final UITestPager pager;

    TrialExitListener(UITestPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //判断界面做过的题的数目,如果完全未做，不保存记录
        if (pager.examPaper.getDoneTopic().size() > 0) {
            pager.examPaper.setViewMode(pager.examPaper.getMode());
            if (pager.examPaper.getMode() != ExamMode.Browse && !pager.isShowRedo) {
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
