/*
 * Puts the result of a notes request for one topic into its ListView. Code 1 fills the list, -2
 * may hide it, and -4 or any other code changes nothing.
 */
package com.fenvatec.ksbao.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenvatec.ksbao.bean.Topic;
import com.fenvatec.ksbao.ui.adapter.EveryoneNoteListAdapter;

import java.util.List;

class EveryoneNoteHandler extends Handler {
	final UITestPager.PagerClick pagerClick;
	private final Topic topic;
	private final ListView lvEveryoneNote;

	EveryoneNoteHandler(final UITestPager.PagerClick pagerClick, final Topic topic, final ListView lvEveryoneNote) {
		this.pagerClick = pagerClick;
		this.topic = topic;
		this.lvEveryoneNote = lvEveryoneNote;
	}

	@Override
	public void handleMessage(final Message msg) {
		// obj must be the note List. The screen resolution is read first so that screen_size is
		// already set when the adapter is built. The adapter is stored on the pager screen.
		if (msg.what == 1) {
			final List everyoneNoteList = (List) msg.obj;
			pagerClick.pager.getDisplayScreenResolution();
			pagerClick.pager.everyoneNoteListAdapter = new EveryoneNoteListAdapter(
					pagerClick.pager, everyoneNoteList, topic, pagerClick.pager.screen_size);
			lvEveryoneNote.setAdapter(pagerClick.pager.everyoneNoteListAdapter);
			UITestPager.setListViewHeightBasedOnChildren(lvEveryoneNote);
		} else if (msg.what == -4) {
			// 异常消息不做处理
		} else if (msg.what == -2) {
			// The list is hidden only while the add-note button is visible, but its height is
			// recomputed in both cases.
			if (pagerClick.pager.btnAddNote.getVisibility() == LinearLayout.VISIBLE) {
				lvEveryoneNote.setVisibility(LinearLayout.GONE);
			}
			UITestPager.setListViewHeightBasedOnChildren(lvEveryoneNote);
		}
	}
}
