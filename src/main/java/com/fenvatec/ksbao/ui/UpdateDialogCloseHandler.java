/*
 * On message 10000, refreshes the subject center's update alert and closes the wait dialog if
 * there is one; other codes are ignored.
 */
package com.fenvatec.ksbao.ui;

import android.os.Handler;
import android.os.Message;

class UpdateDialogCloseHandler extends Handler {
	final UISubjectCenter subjectCenter;

	UpdateDialogCloseHandler(UISubjectCenter subjectCenter) {
		this.subjectCenter = subjectCenter;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 10000:
			this.subjectCenter.updateAlert();
			if (this.subjectCenter.waitDialog != null)
				this.subjectCenter.waitDialog.dismiss();
			break;
		}
	}
}
