package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.view.View;

class UISubjectCenterClosure15 implements View.OnClickListener {
	final UISubjectCenter subjectCenter;

	UISubjectCenterClosure15(UISubjectCenter paramUISubjectCenter) {
		this.subjectCenter = paramUISubjectCenter;
	}

	public void onClick(View paramView) {
		Intent localIntent = new Intent(this.subjectCenter, UIPersonalCenter.class);
		this.subjectCenter.startActivity(localIntent);
	}
}
