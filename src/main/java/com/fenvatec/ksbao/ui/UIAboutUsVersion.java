/*
 * Shows a screen whose only filled-in content is the app's version name from AppContext, put into
 * its text view once the layout is set.
 */
package com.fenvatec.ksbao.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.ui.extend.BaseActivity;

public class UIAboutUsVersion extends BaseActivity {
	
	private TextView tvVersion;  //版本号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_about_us2_version);
		init();
	}

	private void init() {
		tvVersion = (TextView)findViewById(R.id.gray_msg_version);
		String versionName=AppContext.getAppContext().getAppVersionName();
		tvVersion.setText(versionName);
	}
}
