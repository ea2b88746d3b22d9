package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.common.UIHelper;

class UISubjectCenterClosure13 extends Handler {
	final UISubjectCenter subjectCenter;
	private final ExamPaper examPaper;

	UISubjectCenterClosure13(UISubjectCenter paramUISubjectCenter, ExamPaper paramExamPaper) {
		this.subjectCenter = paramUISubjectCenter;
		this.examPaper = paramExamPaper;
	}

	public void handleMessage(Message paramMessage) {
		if (paramMessage.what == 1) {
			Intent localIntent = new Intent();
			localIntent.putExtra("examPaper", this.examPaper);
			localIntent.setClass(this.subjectCenter, UITestPager.class);
			this.subjectCenter.startActivity(localIntent);
		} else if (paramMessage.what == -4) {
			((AppException) paramMessage.obj).makeToast(this.subjectCenter.getContext());
		}else if (paramMessage.what == -2) {
			 UIHelper.toastMessage( this.subjectCenter.getContext(),paramMessage.obj.toString());
		}
		this.subjectCenter.waitDialog.dismiss();
	}
}
