/*
 * Confirms a subject choice. It toggles the subject center, switches it to the chosen subject,
 * then either saves the subject's name, subname and extra as the remembered choice or removes
 * those properties.
 */
package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.fenvatec.ksbao.bean.Subject;

class SubjectChooseConfirmListener implements DialogInterface.OnClickListener {
	final UISubjectCenter subjectCenter;
	private final Subject subject;
	private final CheckBox isRembCb;

	SubjectChooseConfirmListener(UISubjectCenter subjectCenter, Subject subject, CheckBox isRembCb) {
		this.subjectCenter = subjectCenter;
		this.subject = subject;
		this.isRembCb = isRembCb;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.subjectCenter.toggle();
		this.subjectCenter.toSubjectCenter(this.subject);
		// The three keys subject_name, subject_ename and cate_ename are written or removed as a
		// set, depending only on the checkbox.
		if (this.isRembCb.isChecked()) {
			this.subjectCenter.getContext().setProperty("subject_name", this.subject.getName());
			this.subjectCenter.getContext().setProperty("subject_ename", this.subject.getSubname());
			this.subjectCenter.getContext().setProperty("cate_ename", this.subject.getExtra());
		} else {
			this.subjectCenter.getContext().removeProperty(new String[] { "subject_name", "subject_ename", "cate_ename" });
		}
	}
}
