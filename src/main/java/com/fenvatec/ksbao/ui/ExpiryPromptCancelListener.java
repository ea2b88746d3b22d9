/*
 * When the button is pressed with the remember box ticked, appends the current subject's subname
 * to the "Time" property, or stores the subname alone if the property is null or empty; with the
 * box unticked nothing is stored.
 */
package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;
import android.widget.CheckBox;

class ExpiryPromptCancelListener implements DialogInterface.OnClickListener {
	final UISubjectCenter subjectCenter;
	private final CheckBox isRembCb;

	ExpiryPromptCancelListener(UISubjectCenter paramUISubjectCenter, CheckBox paramCheckBox) {
		this.subjectCenter = paramUISubjectCenter;
		this.isRembCb = paramCheckBox;
	}

	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		String str = this.subjectCenter.getContext().getSession().getSubject().getSubname();
		if (this.isRembCb.isChecked()) {
			// No separator is added: a stored "A" and a subname "B" become "AB".
			if ((this.subjectCenter.getContext().getProperty("Time") != null)
					&& (!this.subjectCenter.getContext().getProperty("Time").equals(""))) {
				this.subjectCenter.getContext().setProperty("Time",
						this.subjectCenter.getContext().getProperty("Time") + str);
			} else
				this.subjectCenter.getContext().setProperty("Time", str);
		}
	}
}
