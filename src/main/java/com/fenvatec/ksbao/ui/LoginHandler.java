/*
 * On code 1, logs the session user in again through subjectCenter.userController. A fresh plain
 * Handler receives the reply, so nothing here acts on it; other codes do nothing.
 */
package com.fenvatec.ksbao.ui;

import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.bean.User;

/**
 *  登录成功后读取用户信息
 *
 */
class LoginHandler extends Handler {

	final UISubjectCenter subjectCenter;
	
	LoginHandler(UISubjectCenter subjectCenter){
		
		this.subjectCenter = subjectCenter;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (1 == msg.what) {
			User user = subjectCenter.getContext().getSession().getUser();
			subjectCenter.userController.login(user, new Handler());
		}
	}

}
