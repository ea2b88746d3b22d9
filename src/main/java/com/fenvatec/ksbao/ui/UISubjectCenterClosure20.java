package com.fenvatec.ksbao.ui;

import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.common.UIHelper;

class UISubjectCenterClosure20 extends Handler {
	final UISubjectCenter subjectCenter;

	UISubjectCenterClosure20(UISubjectCenter paramUISubjectCenter) {
		this.subjectCenter = paramUISubjectCenter;
	}

	public void handleMessage(Message paramMessage) {
		switch (paramMessage.what) {
		case 1:
			this.subjectCenter.setTitle(new StringBuilder(String.valueOf(this.subjectCenter.getSubject().getTitle()))
					.append(this.subjectCenter.getContext().getAppVersionName()).toString());
			break;
		case -2:
			UIHelper.toastMessage(this.subjectCenter.getContext(), paramMessage.obj.toString());
			break;
		case -4:
			((AppException) paramMessage.obj).makeToast(this.subjectCenter.getContext());
		}
	}
}
