/*
 * Dismisses the dialog and opens UIPersonalCenter from the given UISubjectCenter. The pressed
 * button is not checked, so every button bound to it does the same.
 */
package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * 个人中心对话框事件
 *
 */
class PersonalCenterDialogListener implements
		DialogInterface.OnClickListener {

	final UISubjectCenter subjectCenter;
	
	PersonalCenterDialogListener(UISubjectCenter subjectCenter){
		
		this.subjectCenter = subjectCenter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		Intent intent = new Intent(subjectCenter,
				UIPersonalCenter.class);
		subjectCenter.startActivity(intent);
	}
}
