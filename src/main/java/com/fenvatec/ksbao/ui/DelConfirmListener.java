/*
 * Positive button of the wrong-question removal dialog. It dismisses the dialog and asks the
 * controller to remove question delId, passed as a string (42 becomes "42"), with a
 * DelResultHandler to report the result.
 */
package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;

class DelConfirmListener implements DialogInterface.OnClickListener {
	final UIWrongRedoTestList activity;
	private final int delId;

	DelConfirmListener(UIWrongRedoTestList activity, int delId) {
		this.activity = activity;
		this.delId = delId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.controller.getRemoveWrongRedoTest(delId + "",
				new DelResultHandler(this));
	}
}
