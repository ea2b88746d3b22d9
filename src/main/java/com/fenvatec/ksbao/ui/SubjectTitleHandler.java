/*
 * Sets the subject center's title once subject data arrives. Code 1 joins the subject title and
 * the app version name, -2 toasts msg.obj as text and -4 toasts the AppException.
 */
package com.fenvatec.ksbao.ui;

import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.common.UIHelper;

class SubjectTitleHandler extends Handler {
	final UISubjectCenter subjectCenter;

	SubjectTitleHandler(UISubjectCenter subjectCenter) {
		this.subjectCenter = subjectCenter;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// String.valueOf turns a null title into "null" before the version name is appended.
			this.subjectCenter.setTitle(new StringBuilder(String.valueOf(this.subjectCenter.getSubject().getTitle()))
					.append(this.subjectCenter.getContext().getAppVersionName()).toString());
			break;
		case -2:
			UIHelper.toastMessage(this.subjectCenter.getContext(), msg.obj.toString());
			break;
		case -4:
			((AppException) msg.obj).makeToast(this.subjectCenter.getContext());
		}
	}
}
