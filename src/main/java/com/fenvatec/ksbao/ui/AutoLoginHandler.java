/*
 * Applies an automatic-login result to the session. Code 1 stores the User from msg.obj, marks the
 * session logged in, updates the title and starts a refresh timer. Code -4 toasts the AppException
 * and marks the session logged out, and code -2 changes nothing. Every path then rebuilds the user
 * menu and closes the wait dialog if one exists.
 */
package com.fenvatec.ksbao.ui;

import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.User;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.util.TimerUtil;

/* 更新用户操作菜单的handler */
class AutoLoginHandler extends Handler {
	final UISubjectCenter subjectCenter;

	AutoLoginHandler(UISubjectCenter subjectCenter) {
		this.subjectCenter = subjectCenter;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Any unlisted code clears the login flag and then falls through into the -2 case's break.
		default:
			this.subjectCenter.getContext().getSession().setLogin(false);
		case -2:
			break;
		case 1:
			this.subjectCenter.getContext().getSession().setUser((User) msg.obj);
			this.subjectCenter.getContext().getSession().setLogin(true);
			UIHelper.toastMessage(this.subjectCenter.getContext(), "登录成功");
			this.subjectCenter.getActiveSubject();
			this.subjectCenter.changeTitle();

			// periodically asks reloginHandler to refresh
			this.subjectCenter.timeRunnable = new Runnable() {
				public void run() {
					Message localMessage = subjectCenter.reloginHandler.obtainMessage(1);
					subjectCenter.reloginHandler.sendMessage(localMessage);
				}
			};
			// 6,600,000 ms is 110 minutes.
			TimerUtil.setInterval(this.subjectCenter.timeRunnable, 6600000L);
			break;
		case -4:
			((AppException) msg.obj).makeToast(this.subjectCenter.getContext());
			this.subjectCenter.getContext().getSession().setLogin(false);
			break;
		}
		// Runs after every branch, so the menu shows the login state just set.
		this.subjectCenter.updateUMenu();
		if (this.subjectCenter.waitDialog != null) {
			this.subjectCenter.waitDialog.dismiss();
		}
	}
}
