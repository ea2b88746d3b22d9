/*
 * Opens UINoticePemt only when the session subject has notices and the "tutorial" property reads
 * "1". Appending the property to a StringBuilder turns a missing value into "null", so an unset
 * property never matches.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * 新手提示完成后检查公告
 * 
 */
class TutorialNoticeHandler extends Handler {

	final UISubjectCenter subjectCenter;

	TutorialNoticeHandler(UISubjectCenter subjectCenter) {

		this.subjectCenter = subjectCenter;
	}

	@Override
	public void handleMessage(Message msg) {

		//当新手提示中第二步完成后才查看是否有新公告
		if (!subjectCenter.getContext().getSession().getSubject()
				.getNoticeList().isEmpty()
				&& new StringBuilder().append(
						subjectCenter.getContext().getProperty("tutorial"))
						.toString().equals("1")) {
			Intent intent = new Intent(subjectCenter, UINoticePemt.class);
			subjectCenter.startActivity(intent);
		}

	}

}
