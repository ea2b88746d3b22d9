/*
 * Positive button of the quick page-jump dialog. It parses the typed number, clamps it into
 * 1..pageCount, makes that the current page, updates the label and reloads the list.
 */
package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.fenvatec.ksbao.common.UIHelper;

class PageInputListener implements DialogInterface.OnClickListener {
	final UIWrongRedoTestList activity;
	private final EditText etNumber;

	PageInputListener(UIWrongRedoTestList activity, EditText etNumber) {
		this.activity = activity;
		this.etNumber = etNumber;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		int number;
		try {
			// parseInt throws on empty, non-digit or out-of-int-range text, and that lands in the
			// catch, which only toasts.
			number = Integer.parseInt(etNumber.getText().toString());
			// With pageCount 5, input 9 goes to page 5, input 0 or -3 goes to page 1, and input 3
			// is used as it is.
			if (number > activity.pageCount) {
				activity.thisPageNum = activity.pageCount;
				activity.btnPageNum.setText(activity.thisPageNum + "/"
						+ activity.pageCount + "页");
				activity.getTestsList();
			} else if (number < 1) {
				activity.thisPageNum = 1;
				activity.btnPageNum.setText(activity.thisPageNum + "/"
						+ activity.pageCount + "页");
				activity.getTestsList();
			} else {
				activity.thisPageNum = number;
				activity.btnPageNum.setText(activity.thisPageNum + "/"
						+ activity.pageCount + "页");
				activity.getTestsList();
			}
		} catch (Exception e) {
			UIHelper.toastMessage(activity, "请输入数字");
		}

	}
}
