/*
 * Click listener that closes the given UITabRegistered through its finish() method.
 */
package com.fenvatec.ksbao.ui;

import android.view.View;

class BackClickListener implements View.OnClickListener {

	final UITabRegistered tabRegistered;
	
	BackClickListener(UITabRegistered tabRegistered) {

		this.tabRegistered = tabRegistered;
	}

	public void onClick(View v) {
		tabRegistered.finish();
	}
}
