package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.fenvatec.ksbao.bean.Subject;

class UISubjectCenterClosure17 implements DialogInterface.OnClickListener {
	final UISubjectCenter subjectCenter;
	private final Subject subject;
	private final CheckBox isRembCb;

	UISubjectCenterClosure17(UISubjectCenter paramUISubjectCenter, Subject paramSubject, CheckBox paramCheckBox) {
		this.subjectCenter = paramUISubjectCenter;
		this.subject = paramSubject;
		this.isRembCb = paramCheckBox;
	}

	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		this.subjectCenter.toggle();
		this.subjectCenter.toSubjectCenter(this.subject);
		if (this.isRembCb.isChecked()) {
			this.subjectCenter.getContext().setProperty("subject_name", this.subject.getName());
			this.subjectCenter.getContext().setProperty("subject_ename", this.subject.getSubname());
			this.subjectCenter.getContext().setProperty("cate_ename", this.subject.getExtra());
		} else {
			this.subjectCenter.getContext().removeProperty(new String[] { "subject_name", "subject_ename", "cate_ename" });
		}
	}
}
