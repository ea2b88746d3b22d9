/*
 * Starts an update check through updateController and handles its result on a Handler. Code 1001
 * opens UIUpdate only when the "tutorial" property is "1", the subject center is the top activity
 * and UINoticePemt is not. Code 1000 clears the subject's update flag and refreshes the alert.
 * Whatever the code, the wait dialog is closed and isCheckingUpdate is reset.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.common.UIHelper;

class UpdateCheckRunnable implements Runnable {
	final UISubjectCenter subjectCenter;
	private final boolean showAlert;

	UpdateCheckRunnable(UISubjectCenter subjectCenter, boolean showAlert) {
		this.subjectCenter = subjectCenter;
		this.showAlert = showAlert;
	}

	public void run() {
		this.subjectCenter.updateController.checkUpdate(new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1001:
					if ((new StringBuilder(String.valueOf(subjectCenter.getContext().getProperty("tutorial")))
							.toString().equals("1")) && (UIHelper.isTopActivity(UISubjectCenter.class))
							&& (!UIHelper.isTopActivity(UINoticePemt.class))) {
						// Reuses the subject center's own Intent, so its extras travel on to
						// UIUpdate.
						Intent localIntent = subjectCenter.getIntent();
						localIntent.setClass(subjectCenter, UIUpdate.class);
						subjectCenter.startActivity(localIntent);
					}
					break;
				case 1000:
					// Only a check run with showAlert set tells the user there is nothing new; the
					// flag reset and alert refresh happen either way.
					if (showAlert)
						UIHelper.showMsgWithSure(subjectCenter, "已经是最新版本", null);
					subjectCenter.getSubject().setExistUpdate(false);
					subjectCenter.updateAlert();
					break;
				case -2:
					UIHelper.toastMessage(subjectCenter.getContext(), msg.obj.toString());
					break;
				case -4:
					((AppException) msg.obj).makeToast(subjectCenter.getContext());
				case -3:
				}
				if (subjectCenter.waitDialog != null) {
					System.out.println("检查更新完毕");
					subjectCenter.waitDialog.dismiss();
				}
				subjectCenter.isCheckingUpdate = false;
			}
		});
	}
}
