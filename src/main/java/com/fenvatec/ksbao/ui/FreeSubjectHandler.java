/*
 * Updates the subject center's menu adapter after a free-subject check. Code 1 with a free subject
 * hides the activation entry; every other outcome, errors included, resets the adapter.
 */
package com.fenvatec.ksbao.ui;

import android.os.Handler;
import android.os.Message;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.common.UIHelper;

class FreeSubjectHandler extends Handler {
	final UISubjectCenter subjectCenter;

	FreeSubjectHandler(UISubjectCenter paramUISubjectCenter) {
		this.subjectCenter = paramUISubjectCenter;
	}

	public void handleMessage(Message paramMessage) {
		switch (paramMessage.what) {
		default:
			this.subjectCenter.subjectCenterAdapter.reset();
			break;
		case 1:
			// Only a free subject hides R.string.home_activation; a subject that is not free gets
			// the same reset as the default case.
			if (this.subjectCenter.getContext().getSession().getSubject().isFree()) {
				this.subjectCenter.subjectCenterAdapter.setHide(R.string.home_activation, true);
				break;
			}
			this.subjectCenter.subjectCenterAdapter.reset();
			break;

		case -4:
			
			((AppException) paramMessage.obj).makeToast(this.subjectCenter.getContext());
			this.subjectCenter.subjectCenterAdapter.reset();
			break;
		case -2:
			// For -2, msg.obj carries plain text, which is shown as a toast before the reset.
			UIHelper.toastMessage(this.subjectCenter.getContext(), paramMessage.obj.toString());
			this.subjectCenter.subjectCenterAdapter.reset();
			break;
			
		}
	}
}
