/*
 * Shows the nickname loaded for the user menu. Code 1 carries PersonalData whose nickname is
 * shown, or a default when it is null, "null" or empty; that text is then copied into the session
 * user. Code -4 toasts an AppException and other codes toast a String. The wait dialog on
 * subjectCenter is dismissed in every case.
 */
package com.fenvatec.ksbao.ui;

import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.PersonalData;
import com.fenvatec.ksbao.common.UIHelper;

/**
 * 昵称 
 *
 */
class NickNameHandler extends Handler {

	final UISubjectCenter subjectCenter;
	
	NickNameHandler(UISubjectCenter subjectCenter) {
		
		this.subjectCenter = subjectCenter;
	}

	@Override
	public void handleMessage(Message msg) {

		if(msg.what == 1){
			PersonalData  data = (PersonalData) msg.obj;					
			if(data.getNickName()==null || data.getNickName().equals("null") || data.getNickName().equals("")){
				//昵称为空时显示默认昵称
				subjectCenter.userMenu_tvNickName.setText("IDSKAO");
	
			}else{
				subjectCenter.userMenu_tvNickName.setText(data.getNickName());
			}
			//重新赋值，保证跟上次的昵称一致
			subjectCenter.getContext().getSession().getUser().setNickName(subjectCenter.userMenu_tvNickName.getText().toString());
			
		}else if(msg.what == -4){
			((AppException) msg.obj).makeToast(subjectCenter.getContext());
		}else{
			UIHelper.toastMessage(subjectCenter.getContext(), (String)msg.obj);
		}
		if (subjectCenter.waitDialog != null) {
			subjectCenter.waitDialog.dismiss();
		}
	
	}
}
