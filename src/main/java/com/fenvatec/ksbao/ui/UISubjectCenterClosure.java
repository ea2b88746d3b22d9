package com.fenvatec.ksbao.ui;

import android.os.Handler;
import android.os.Message;

class UISubjectCenterClosure extends Handler {
	final UISubjectCenter subjectCenter;

	UISubjectCenterClosure(UISubjectCenter paramUISubjectCenter) {
		this.subjectCenter = paramUISubjectCenter;
	}

	public void handleMessage(Message paramMessage) {
		switch (paramMessage.what) {
		case 10000:
			this.subjectCenter.updateAlert();
			if (this.subjectCenter.waitDialog != null)
				this.subjectCenter.waitDialog.dismiss();
			break;
		}
	}
}
