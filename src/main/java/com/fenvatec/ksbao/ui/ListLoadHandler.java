/*
 * Applies the result of loading the subject list to UISubjectCenter. Code 1 carries a list of maps
 * that createList builds the list from, and it shows the list with its collapse toggle. Every
 * other code hides the list and toggle and shows the not-open prompt. Before that, -4 toasts the
 * AppException in msg.obj and -2 toasts msg.obj's text.
 */
package com.fenvatec.ksbao.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.SubjectCenterInfo;
import com.fenvatec.ksbao.common.UIHelper;

import java.util.List;
import java.util.Map;

/**
 * 加载列表数据的处理句柄
 *
 */
class ListLoadHandler extends Handler {

	final UISubjectCenter subjectCenter;
	
	ListLoadHandler(UISubjectCenter subjectCenter){
		
		this.subjectCenter = subjectCenter;
	}

	@Override
	public void handleMessage(Message msg) {

		if (msg.what == 1) {// 获取业务列表成功

			// 设置收起按钮事件
			subjectCenter.userMenu_tvChange
					.setOnClickListener(subjectCenter.subjectListToggleListener);

			List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
			subjectCenter.createList(list);
			subjectCenter.userMenu_tvChange.setVisibility(View.VISIBLE);
			subjectCenter.userMenu_tvChange.setTag("点击收起");
			// 显示列表、隐藏提示
			subjectCenter.lvSubject.setVisibility(View.VISIBLE);
			subjectCenter.userMenu_tvNotOpen.setVisibility(View.GONE);
		} else {
			if (msg.what == 10) {
				// 隐藏列表、显示提示
				subjectCenter.lvSubject.setVisibility(View.GONE);
				subjectCenter.userMenu_tvChange.setVisibility(View.GONE);
				subjectCenter.userMenu_tvNotOpen.setVisibility(View.VISIBLE);
			} else if (msg.what == -4) {// 系统错误
				((AppException) msg.obj).makeToast(subjectCenter.getContext());
			} else if (msg.what == -2) {
				UIHelper.toastMessage(subjectCenter.getContext(), msg.obj
						.toString());
			}

			// 隐藏列表、显示提示
			subjectCenter.lvSubject.setVisibility(View.GONE);
			subjectCenter.userMenu_tvChange.setVisibility(View.GONE);
			subjectCenter.userMenu_tvNotOpen.setVisibility(View.VISIBLE);

		}
	}
}
