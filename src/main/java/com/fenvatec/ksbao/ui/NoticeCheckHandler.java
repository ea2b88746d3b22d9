/*
 * Ignores the message content and checks the session subject's notices. If any exist it opens
 * UINoticePemt and sets "tutorial_update" to "true". Otherwise it runs checkUpdate(false) and sets
 * the property to "false".
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * 公告检查
 *
 */
class NoticeCheckHandler extends Handler{

	final UISubjectCenter subjectCenter;

	NoticeCheckHandler(UISubjectCenter subjectCenter){
		
		this.subjectCenter = subjectCenter;
	}

	@Override
	public void handleMessage(Message msg) {

		//查看是否有新公告
		if(!subjectCenter.getContext().getSession().getSubject().getNoticeList().isEmpty()){
			Intent intent = new Intent(subjectCenter,UINoticePemt.class);
			subjectCenter.startActivity(intent);		
			subjectCenter.getContext().setProperty("tutorial_update", "true");	
		}else{			
			//检查更新
			subjectCenter.checkUpdate(false);
			subjectCenter.getContext().setProperty("tutorial_update", "false");
		}
	}

}
