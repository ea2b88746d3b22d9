/*
 * Negative button of the quick page-jump dialog: dismissing it keeps the current page and starts
 * no reload.
 */
package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;

class PageInputCancelListener implements DialogInterface.OnClickListener {
	final UIWrongRedoTestList activity;

	PageInputCancelListener(UIWrongRedoTestList activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
