/*
 * Handles the submit button of a multiple-choice question, using the state held in a
 * TestPagerAdapter.MultiChooseClick. It writes the pending reply into the topic and hides the
 * button. In examination mode, other than the Redo view, it then clears the reply. In every other
 * case it grades the reply and reveals the answer panel.
 */
package com.fenvatec.ksbao.ui.adapter;

import android.graphics.Color;
import android.view.View;

import com.fenvatec.ksbao.bean.ExamMode;
import com.fenvatec.ksbao.common.ExamHelper;

class MultiChooseSubmitListener
    implements View.OnClickListener
{

    public void onClick(View v)
    {
        click.topic.setReplay(click.replay);
        click.btnSubmit.setVisibility(View.GONE);
        // Only this combination skips grading, and the topic is left with a null reply.
        if(click.adapter.examPaper.getMode() == ExamMode.Examination && click.adapter.examPaper.getViewMode() != ExamMode.Redo)
        {
            click.topic.setReplay(null);
        } else
        {
            // The comparison ignores case, so a reply "ab" matches an answer "AB".
            if(click.topic.getReplay().equalsIgnoreCase(click.topic.getAnswer()))
            {
                click.tvYourChice.setText("\u60A8\u7B54\u5BF9\u4E86");
                click.tvYourChice.setTextColor(Color.parseColor("#60b612"));
                // Both branches call showCheckBoxRight with the correct answer, so the right
                // options are marked whether or not the user was right.
                ExamHelper.showCheckBoxRight(click.select_cboptions, click.cbs, click.topic.getAnswer());
            } else
            {
                click.tvYourChice.setText((new StringBuilder("\u60A8\u7684\u9009\u62E9\uFF1A")).append(click.topic.getReplay()).append("\uFF08\u7B54\u9519\u4E86\uFF09").toString());
                click.tvYourChice.setTextColor(Color.RED);
                ExamHelper.showCheckBoxRight(click.select_cboptions, click.cbs, click.topic.getAnswer());
            }
            click.lltAnswer.setVisibility(View.VISIBLE);
            // Disabling analyze after the panel is shown stops it being triggered again for this
            // question.
            click.analyze.setEnabled(false);
        }
    }

    final TestPagerAdapter.MultiChooseClick click;

    MultiChooseSubmitListener(TestPagerAdapter.MultiChooseClick click)
    {
        this.click = click;
    }
}
