package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Opens the notice page when the subject has notices and the tutorial flag is set.
 */
class NoticePromptHandler extends Handler {
	final UISubjectCenter subjectCenter;

	NoticePromptHandler(UISubjectCenter subjectCenter) {
		this.subjectCenter = subjectCenter;
	}

	@Override
	public void handleMessage(Message msg) {

		// String.valueOf turns a missing tutorial property into "null", so only an explicit value
		// of 1 opens the notice page.
		if (!this.subjectCenter.getContext().getSession().getSubject().getNoticeList().isEmpty()
				&& new StringBuilder(String.valueOf(this.subjectCenter.getContext()
						.getProperty("tutorial"))).toString().equals("1")) {

			Intent intent = new Intent(this.subjectCenter, UINoticePemt.class);
			this.subjectCenter.startActivity(intent);

		}

	}
}
