/*
 * Opens UIMyCollection from the given ItemClickListener's subject center, whichever button is
 * pressed. ItemClickListener passes it to ExamHelper.showHistory for favorites, and starts the
 * same screen itself when showHistory returns false.
 */
package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * 我的收藏对话框事件
 *
 */
class MyCollectionDialogListener  implements DialogInterface.OnClickListener{

	final ItemClickListener itemClickListener;
	
	MyCollectionDialogListener(ItemClickListener itemClickListener){
		
		this.itemClickListener = itemClickListener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		Intent intenCollection = new Intent(itemClickListener.subjectCenter,
				UIMyCollection.class);
		itemClickListener.subjectCenter.startActivity(intenCollection);
	}

}
