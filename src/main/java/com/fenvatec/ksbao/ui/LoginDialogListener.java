/*
 * Dialog button handler that opens UILogin from the subject center of the given ItemClickListener.
 * ItemClickListener attaches it to the login button of its trial prompt. The pressed button is not
 * checked.
 */
package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * 登录对话框事件
 * 
 */
class LoginDialogListener implements DialogInterface.OnClickListener{

	final ItemClickListener itemClickListener;
	
	LoginDialogListener(ItemClickListener itemClickListener){
		
		this.itemClickListener = itemClickListener;
	}
	
	 
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		Intent intent = new Intent();
		intent.setClass(itemClickListener.subjectCenter, UILogin.class);
		itemClickListener.subjectCenter.startActivity(intent);
	}

}
