/*
 * Handles the reply to an update. Code 1 sets the title to the subject title followed directly by
 * the app version name, with no separator. Code -4 toasts the AppException in msg.obj, -2 toasts
 * msg.obj's text, and other codes are ignored.
 */
package com.fenvatec.ksbao.ui;

import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.common.UIHelper;

/**
 * 处理更新后重新设置标题
 */
class TitleHandler extends Handler {

	final UISubjectCenter subjectCenter;
	
	TitleHandler(UISubjectCenter subjectCenter){
		
		this.subjectCenter = subjectCenter;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			subjectCenter.setTitle(subjectCenter.getSubject().getTitle()
					+ subjectCenter.getContext().getAppVersionName());
			break;
		case -4:// 系统错误
			((AppException) msg.obj).makeToast(subjectCenter.getContext());
			break;
		case -2:
			UIHelper.toastMessage(subjectCenter.getContext(), msg.obj
					.toString());
			break;
		default:
			break;
		}
	}
}
