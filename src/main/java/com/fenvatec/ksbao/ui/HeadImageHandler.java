/*
 * Shows the result of a head-image load on UISubjectCenter. Code 1 carries a File that is decoded
 * into a Drawable for imageViewHead, and -4 restores the default head picture. Any other code
 * toasts msg.obj.
 */
package com.fenvatec.ksbao.ui;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.common.UIHelper;

import java.io.File;

/**
 * 头像图片加载结果处理
 *
 */
class HeadImageHandler extends Handler{

	final UISubjectCenter subjectCenter;
	
	HeadImageHandler(UISubjectCenter subjectCenter){
		
		this.subjectCenter = subjectCenter;
	}

	@Override
	public void handleMessage(Message msg) {

		if (msg.what == 1) {
			//成功
			Drawable drawable = Drawable.createFromPath(((File) msg.obj)
					.getAbsolutePath());
			subjectCenter.imageViewHead.setImageDrawable(drawable);
		} else if (msg.what == -4) {
			//系统错误
			subjectCenter.imageViewHead.setImageResource(R.drawable.center_personal_head);
		}else{
			// Every code other than 1 and -4 is expected to carry a String in msg.obj; any other
			// type makes this cast throw ClassCastException.
			UIHelper.toastMessage(subjectCenter.getContext(), (String)msg.obj);
		}
	}
}
