package com.fenvatec.ksbao.ui;

import android.view.View;

class UISubjectCenterClosure2 implements View.OnClickListener {
	final UISubjectCenter subjectCenter;

	UISubjectCenterClosure2(UISubjectCenter paramUISubjectCenter) {
		this.subjectCenter = paramUISubjectCenter;
	}

	public void onClick(View paramView) {
		if (this.subjectCenter.userMenu_tvChange.getTag().equals("点击收起")) {
			this.subjectCenter.userMenu_tvChange.setTag("点击展开");
			this.subjectCenter.lvSubject.setVisibility(8);
		} else {
			this.subjectCenter.userMenu_tvChange.setTag("点击收起");
			this.subjectCenter.lvSubject.setVisibility(0);
		}
	}
}
