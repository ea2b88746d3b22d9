/*
 * Negative button of the removal dialog: it only dismisses the dialog, so nothing is removed and
 * the list is not reloaded.
 */
package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;

class DelDialogCancelListener implements DialogInterface.OnClickListener {
	final UIWrongRedoTestList activity;

	DelDialogCancelListener(UIWrongRedoTestList activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
