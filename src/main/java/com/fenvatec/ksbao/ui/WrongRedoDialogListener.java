/*
 * Opens UIWrongRedo from the given ItemClickListener's subject center, whichever button is
 * pressed. ItemClickListener passes it to ExamHelper.showHistory for wrong-answer redo, and opens
 * the same screen itself when showHistory returns false.
 */
package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * 错题：对话框事件
 * 
 */
class WrongRedoDialogListener implements DialogInterface.OnClickListener{

	final ItemClickListener itemClickListener;
	
	WrongRedoDialogListener(ItemClickListener itemClickListener){
		
		this.itemClickListener = itemClickListener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		Intent intentWrong = new Intent(itemClickListener.subjectCenter,UIWrongRedo.class);
		itemClickListener.subjectCenter.startActivity(intentWrong);
	}

}
