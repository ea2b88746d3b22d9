/*
 * Reacts to page changes in the topic pager. For each selected page it refreshes the exam time and
 * clears the first-prompt flag on the topic at topicOffPrompt. It prompts for the new topic if
 * that topic is still flagged, and in Examination mode it shows the submit button only on the last
 * page. It also clicks a pending answer-submit button to grade a typed answer, refreshes the title
 * bar, and hides the note section on every scroll-state change.
 */
package com.fenvatec.ksbao.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.ExamMode;
import com.fenvatec.ksbao.bean.Topic;

class TopicPageChangeListener implements ViewPager.OnPageChangeListener {
    final UITestPager pager;

    TopicPageChangeListener(UITestPager pager) {
        this.pager = pager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        pager.updateExamTime(pager.currentExamTime);


        System.out.println("onPageSelected: " + position);

        Topic topic = pager.examPaper.getTopicList().get(position);

        // The flag is cleared before the new page is checked, so when topicOffPrompt equals
        // position no prompt is shown.
        pager.examPaper.getTopicList().get(pager.topicOffPrompt).setFirstPmint(false);
        if (pager.examPaper.getTopicList().get(position).isFirstPmint()) {
            pager.topicPrompt(position);
        }

        if (!pager.isShowRedo) {
            if (pager.examPaper.getMode() == ExamMode.Examination) {
                View view = pager.pagerAdapter.getView(position);
                Button btnSubmit = (Button) view
                        .findViewById(R.id.itemTestPagerSub_btnSubmit);
                // For example, with 20 topics only position 19 gets the visible button tagged
                // submit and wired to pagerClick.
                if (position == pager.examPaper.getTopicList().size() - 1) {
                    btnSubmit.setTag("submit");
                    btnSubmit.setText("批阅");
                    btnSubmit.setOnClickListener(pager.pagerClick);
                    btnSubmit.setVisibility(View.VISIBLE);
                } else {
                    btnSubmit.setVisibility(View.GONE);
                }
            }
        }
        // 滑动提交（当在标准模式下，用户未点击查看解析，但是输入了答案，此处模拟点击查看解析，并自动修改对应的状态等）
        if (pager.pagerClick.currentSubmit != null && pager.pagerClick.currentSubmit.getTag() != null && pager.pagerClick.currentSubmit.getTag().equals("submitAnswer")) {
            pager.pagerClick.currentSubmit.performClick();
        }
        pager.titleBarVisible();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        try {
            pager.lineayNote.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }
}
