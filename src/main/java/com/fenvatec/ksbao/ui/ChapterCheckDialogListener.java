/*
 * Starts UIExamination with the "testKind" extra set to TestKind.ChapterCheck's value. It starts
 * it from the subject center held by the given ItemClickListener, whatever button was pressed.
 * ItemClickListener hands it to ExamHelper.showHistory for the simulation exam entry, and builds
 * the same intent itself when showHistory returns false.
 */
package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.fenvatec.ksbao.bean.TestKind;

/**
 * 自选章节：对话框事件
 * 
 */
class ChapterCheckDialogListener implements DialogInterface.OnClickListener{

	final  ItemClickListener itemClickListener;
	
	ChapterCheckDialogListener(ItemClickListener itemClickListener){
		
		this.itemClickListener = itemClickListener;
	}
	 
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		Intent intenChapterCheck = new Intent(itemClickListener.subjectCenter,
				UIExamination.class);
		intenChapterCheck.putExtra("testKind",
				TestKind.ChapterCheck.getValue());
		itemClickListener.subjectCenter.startActivity(intenChapterCheck);
	}

}
