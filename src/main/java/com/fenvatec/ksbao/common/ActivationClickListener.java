/*
 * Opens the UIActivation screen from the stored activity when a dialog button is pressed; the
 * which argument is ignored, so every button goes there.
 */
package com.fenvatec.ksbao.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.fenvatec.ksbao.ui.UIActivation;

class ActivationClickListener implements DialogInterface.OnClickListener {

	private final Activity activity;

	ActivationClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		// Explicit class target within this app.
		intent.setClass(activity, UIActivation.class);
		activity.startActivity(intent);
	}

}
