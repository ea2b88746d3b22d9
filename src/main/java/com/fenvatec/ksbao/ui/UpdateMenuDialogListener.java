/*
 * Dismisses the dialog, then asks the given UISubjectCenter to refresh its user menu through
 * updateUMenu, whatever button was pressed.
 */
package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;

/**
 * 更新用户菜单对话框事件
 *
 */
class UpdateMenuDialogListener implements
		DialogInterface.OnClickListener {
	
	final UISubjectCenter subjectCenter;	
	
	UpdateMenuDialogListener(UISubjectCenter subjectCenter){
		
		this.subjectCenter = subjectCenter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// 调用更新接口
		subjectCenter.updateUMenu();
	}
}
