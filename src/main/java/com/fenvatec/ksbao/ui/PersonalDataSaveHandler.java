/*
 * Handles the reply to a personal-data save: code 1 copies the owner's nick name field text into
 * the session user, and -4 toasts the AppException carried in obj.
 */
package com.fenvatec.ksbao.ui;

import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.common.UIHelper;

class PersonalDataSaveHandler extends Handler
{
	final UIPersonalDataAccording owner;

	PersonalDataSaveHandler(UIPersonalDataAccording owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {// 处理信息
		if (msg.what == 1)
		{
			owner.getContext().getSession().getUser().setNickName(owner.tvNickName.getText().toString());
		}
		else if (msg.what == -4)// 例外
		{
			AppException apm = (AppException) msg.obj;
			apm.makeToast(owner.getContext());
		} else {
			// Any other code carries a String message in obj.
			UIHelper.toastMessage(owner.getContext(), (String) msg.obj);
		}
	}
}
