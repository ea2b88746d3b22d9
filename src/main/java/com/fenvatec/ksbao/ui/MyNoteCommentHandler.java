/*
 * Refreshes the reply list under the user's own note when a comment load reports back. It reaches
 * the activity through the MyNoteShowHandler it was given, then either binds a new adapter over
 * the note's comments or hides the list.
 */
package com.fenvatec.ksbao.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.fenvatec.ksbao.ui.adapter.MyAllNoteCommentAdapter;

/**
 * 加载我的笔记评论后刷新评论列表
 */
class MyNoteCommentHandler extends Handler {

	final MyNoteShowHandler noteHandler;

	MyNoteCommentHandler(MyNoteShowHandler noteHandler) {
		this.noteHandler = noteHandler;
	}

	@Override
	public void handleMessage(Message msg) {
		UIMyNotes notes = noteHandler.activity;
		// The list shows only when msg.what is 1 and the note has comments; every other case hides
		// it.
		if (msg.what == 1 && !notes.note.getCommentList().isEmpty()) {
			notes.lvReplyContent.setVisibility(View.VISIBLE);
			notes.commentAdapter = new MyAllNoteCommentAdapter(notes,
					notes.note.getCommentList());
			notes.lvReplyContent.setAdapter(notes.commentAdapter);
		} else {
			notes.lvReplyContent.setVisibility(View.GONE);
		}
	}
}
