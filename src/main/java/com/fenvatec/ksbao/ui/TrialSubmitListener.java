/*
 * Starts submitting the paper. Outside Examination mode, when some topics are unanswered, it first
 * shows a dialog with the unanswered count. That dialog offers a force submit through
 * ConfirmSubmitListener or a cancel through CancelDismissListener.
 */
package com.fenvatec.ksbao.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.ExamMode;

class TrialSubmitListener implements DialogInterface.OnClickListener {
    final UITestPager pager;

    TrialSubmitListener(UITestPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 2,弹出提示框。：1.继续答题，2.确定交卷。
        // 默认直接提交
        AlertDialog.Builder builder = new AlertDialog.Builder(
                pager);
        // 有未完成的题目
        if (!pager.examPaper.getUndoTopic().isEmpty()
                && pager.examPaper.getMode() != ExamMode.Examination) {
            // For example, with 3 unanswered topics the %s in the message becomes 3.
            builder.setMessage(String.format(
                    "您还有%s题未作答，请在题卡中查看这些题目，强制交卷请按确定",
                    pager.examPaper.getUndoTopic().size()))
                    .setTitle("确认");
            builder.setPositiveButton(R.string.sure,
                    new ConfirmSubmitListener(this));
            builder.setNegativeButton("取消",
                    new CancelDismissListener(this));
            builder.create().show();
        } else {
            // In Examination mode, or when no topic is unanswered, the paper is submitted straight
            // away.
            pager.doSubmit();
        }
    }
}
