/*
 * Receives the result of a removal request started by DelConfirmListener and acts on that
 * listener's activity. What 1 carries a Boolean success flag, -4 carries an AppException to show,
 * and any other code carries a String message to toast.
 */
package com.fenvatec.ksbao.ui;

import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.common.UIHelper;

class DelResultHandler extends Handler {
	final DelConfirmListener confirm;

	DelResultHandler(DelConfirmListener confirm) {
		this.confirm = confirm;
	}

	@Override
	public void handleMessage(Message msg) {
		// The wait dialog is dismissed first, whatever the outcome.
		confirm.activity.waitDialog.dismiss();
		if (msg.what == 1) {
			if ((Boolean) msg.obj) {// 成功移除试题
				// Setting isRemoved makes back2Pre ask the previous screen to refresh, and the
				// current page is reloaded without the removed question.
				confirm.activity.isRemoved = true;
				confirm.activity.getTestsList();
			} else {// 未成功移除试题
				UIHelper.toastMessage(confirm.activity.getContext(), "删除操作失败");
			}
		} else if (msg.what == -4) {// 产生异常
			((AppException) msg.obj).makeToast(confirm.activity.getContext());
		} else {
			UIHelper.toastMessage(confirm.activity.getContext(),
					(String) msg.obj);
		}
	}
}
