/*
 * Handles the result of preparing a random exam paper. Code 1 opens UITestPager with the paper as
 * the "examPaper" extra, -4 toasts the AppException and -2 toasts msg.obj as text.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.common.UIHelper;

class RandomExamHandler extends Handler {
	final UISubjectCenter subjectCenter;
	private final ExamPaper examPaper;

	RandomExamHandler(UISubjectCenter subjectCenter, ExamPaper examPaper) {
		this.subjectCenter = subjectCenter;
		this.examPaper = examPaper;
	}

	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			Intent localIntent = new Intent();
			localIntent.putExtra("examPaper", this.examPaper);
			localIntent.setClass(this.subjectCenter, UITestPager.class);
			this.subjectCenter.startActivity(localIntent);
		} else if (msg.what == -4) {
			((AppException) msg.obj).makeToast(this.subjectCenter.getContext());
		}else if (msg.what == -2) {
			 UIHelper.toastMessage( this.subjectCenter.getContext(),msg.obj.toString());
		}
		// Dismissed for every code, including codes with no branch, so the wait dialog closes
		// whatever the outcome.
		this.subjectCenter.waitDialog.dismiss();
	}
}
