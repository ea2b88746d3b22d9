/*
 * Records the current subject's subname in the "Time" property when the remember box is ticked,
 * then opens UIActivation for a result under request code 10. The activation screen opens whether
 * or not the box is ticked.
 */
package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

class ExpiryTopUpListener implements DialogInterface.OnClickListener {
	final UISubjectCenter subjectCenter;
	private final CheckBox isRembCb;

	ExpiryTopUpListener(UISubjectCenter paramUISubjectCenter, CheckBox paramCheckBox) {
		this.subjectCenter = paramUISubjectCenter;
		this.isRembCb = paramCheckBox;
	}

	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		String str = this.subjectCenter.getContext().getSession().getSubject().getSubname();
		if(this.isRembCb.isChecked()==true){
			try {
				// When the property is null, the equals(null) call on it throws, and the catch
				// stores the subname alone; a non-empty value gets the subname appended with no
				// separator.
				if(!this.subjectCenter.getContext().getProperty("Time").equals(null)&&!this.subjectCenter.getContext().getProperty("Time").equals("")){
					 this.subjectCenter.getContext().setProperty("Time",
							 this.subjectCenter.getContext().getProperty("Time")+str);
				}else{
					this.subjectCenter.getContext().setProperty("Time",str);
				}
			} catch (Exception e) {
				this.subjectCenter.getContext().setProperty("Time",str);
			}
		}
		if (this.isRembCb.isChecked()) {
			if ((this.subjectCenter.getContext().getProperty("Time") != null)
					&& (!this.subjectCenter.getContext().getProperty("Time").equals(""))) {
				this.subjectCenter.getContext().setProperty("Time",
						this.subjectCenter.getContext().getProperty("Time") + str);
			} else
				this.subjectCenter.getContext().setProperty("Time", str);
		}
		// Started with startActivityForResult, so the subject center gets the outcome back under
		// request code 10.
		Intent localIntent = new Intent();
		localIntent.setClass(this.subjectCenter, UIActivation.class);
		this.subjectCenter.startActivityForResult(localIntent, 10);
	}
}
