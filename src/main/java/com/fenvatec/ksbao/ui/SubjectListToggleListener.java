/*
 * Collapses or expands the subject list on each click, using the tag of userMenu_tvChange as the
 * state. The tag "点击收起" hides lvSubject and switches the tag to "点击展开"; any other tag shows the
 * list.
 */
package com.fenvatec.ksbao.ui;

import android.view.View;

class SubjectListToggleListener implements View.OnClickListener {
	final UISubjectCenter subjectCenter;

	SubjectListToggleListener(UISubjectCenter subjectCenter) {
		this.subjectCenter = subjectCenter;
	}

	public void onClick(View view) {
		if (this.subjectCenter.userMenu_tvChange.getTag().equals("点击收起")) {
			this.subjectCenter.userMenu_tvChange.setTag("点击展开");
			this.subjectCenter.lvSubject.setVisibility(View.GONE);
		} else {
			this.subjectCenter.userMenu_tvChange.setTag("点击收起");
			this.subjectCenter.lvSubject.setVisibility(View.VISIBLE);
		}
	}
}
