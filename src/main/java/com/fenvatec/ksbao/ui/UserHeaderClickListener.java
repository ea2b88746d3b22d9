/*
 * Opens UIPersonalCenter from the subject center on a click, the same target as the
 * personal-center button listener.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.view.View;

class UserHeaderClickListener implements View.OnClickListener {
	final UISubjectCenter subjectCenter;

	UserHeaderClickListener(UISubjectCenter subjectCenter) {
		this.subjectCenter = subjectCenter;
	}

	public void onClick(View view) {
		Intent localIntent = new Intent(this.subjectCenter, UIPersonalCenter.class);
		this.subjectCenter.startActivity(localIntent);
	}
}
