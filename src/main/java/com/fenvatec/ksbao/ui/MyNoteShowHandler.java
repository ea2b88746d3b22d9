/*
 * Handles the results of loading a note for UIMyNotes on the UI thread. Message 1 carries the note
 * or null. A null note shows the add-note block. A non-null note fills the note block with its
 * content and relative time, then asks the controller for its comments, reporting through a
 * MyNoteCommentHandler that wraps this handler. Codes -4 and -2 show error toasts.
 */
package com.fenvatec.ksbao.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.Note;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.util.StringUtils;

class MyNoteShowHandler extends Handler {
	final UIMyNotes activity;

	MyNoteShowHandler(UIMyNotes activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		case 1:
			activity.note = (Note) msg.obj;
			if (activity.note == null) {
				activity.addNoteBlock.setVisibility(View.VISIBLE);
			} else {
				activity.addNoteBlock.setVisibility(View.GONE);
				activity.noteBlock.setVisibility(View.VISIBLE);

				activity.tvNoteContent.setText(activity.note.getContent());
				activity.tvTime.setText(StringUtils.friendlyTime(activity.note.getTime()));

				activity.controller.getMyNoteComment(activity.note,
						new MyNoteCommentHandler(this));
			}
			break;
		case -4:
			((AppException) msg.obj).makeToast(activity.getContext());
			break;
		case -2:
			UIHelper.toastMessage(activity.getBaseContext(), msg.obj.toString());
			break;
		}

		// This runs after every message, including codes the switch ignores, so the loading dialog
		// closes on success and on failure alike.
		if (activity.waitDialog != null) {
			activity.waitDialog.dismiss();
		}
	}
}
