package com.fenvatec.ksbao.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenvatec.ksbao.bean.Topic;
import com.fenvatec.ksbao.ui.adapter.EveryoneNoteListAdapter;

import java.util.List;

class UITestPagerPagerClickClosure2 extends Handler {
	final UITestPager.PagerClick pagerClick;
	private final Topic topic;
	private final ListView lvEveryoneNote;

	UITestPagerPagerClickClosure2(final UITestPager.PagerClick pagerClick, final Topic topic, final ListView lvEveryoneNote) {
		this.pagerClick = pagerClick;
		this.topic = topic;
		this.lvEveryoneNote = lvEveryoneNote;
	}

	@Override
	public void handleMessage(final Message msg) {
		if (msg.what == 1) {
			final List everyoneNoteList = (List) msg.obj;
			pagerClick.uiTestPager.getDisplayScreenResolution();
			pagerClick.uiTestPager.everyoneNoteListAdapter = new EveryoneNoteListAdapter(
					pagerClick.uiTestPager, everyoneNoteList, topic, pagerClick.uiTestPager.screen_size);
			lvEveryoneNote.setAdapter(pagerClick.uiTestPager.everyoneNoteListAdapter);
			UITestPager.setListViewHeightBasedOnChildren(lvEveryoneNote);
		} else if (msg.what == -4) {
			// 异常消息不做处理
		} else if (msg.what == -2) {
			if (pagerClick.uiTestPager.btnAddNote.getVisibility() == LinearLayout.VISIBLE) {
				lvEveryoneNote.setVisibility(LinearLayout.GONE);
			}
			UITestPager.setListViewHeightBasedOnChildren(lvEveryoneNote);
		}
	}
}
