/*
 * Dispatches clicks from the pager's more-options popup by view id: answer card, wrong-answer
 * action and quick settings. Any other id only shows a toast that no listener caught the event.
 * The two private helpers step the topic pager back or forward, with a toast at either end.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.view.View;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.ExamMode;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.util.TimerUtil;

class MorePopupClickListener implements View.OnClickListener {
    final UITestPager pager;

    MorePopupClickListener(UITestPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_t_card:
                pager.showTestCard();
                break;
            case R.id.btn_t_wrongreply:
                // In an Examination that is not viewed as Redo, this button leads to the submit
                // check; in every other case it opens wrong-answer feedback.
                if (pager.examPaper.getMode() == ExamMode.Examination
                        && pager.examPaper.getViewMode() != ExamMode.Redo) {
                    pager.checkSubmit();
                } else {
                    pager.wrongFeedBack();
                }
                // Whichever branch ran, a message with code 200 is posted to the pager's handler
                // 300 ms later through SendMessageRunnable.
                TimerUtil.setTimeout(new SendMessageRunnable(this), 300L);
                break;
            case R.id.btn_t_setting:
                //点击快速设置，跳转到快速设置界面
				Intent intent = new Intent(pager, UISoftwareSetup.class);
                intent.putExtra("from", "testPager");
				pager.startActivity(intent);
                break;
            //点击无效按钮
            default:
                UIHelper.toastMessage(pager.getContext(), "没有捕获事件监听");
        }
    }

    private void prevPager() {
        int it = pager.testPager.getCurrentItem();
        if (it == 0)
            UIHelper.toastMessage(pager.getContext(), "已经是第一题");
        else
            pager.testPager.setCurrentItem(it - 1);
    }

    private void nextPager() {
        int it = pager.testPager.getCurrentItem();
        // On the last topic a login check runs first; if it fails, the method returns without
        // showing the last-topic toast.
        if (it == pager.examPaper.getTopicList().size() - 1) {
            if (!UIHelper.checkLoginWithDailog(pager))
                return;
            UIHelper.toastMessage(pager.getContext(), "已经是最后一题");
        } else
            pager.testPager.setCurrentItem(it + 1);
    }
}
