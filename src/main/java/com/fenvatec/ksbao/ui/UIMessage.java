/*
 * Shows the text from the intent's "message" extra with a confirm button. On confirm, an "action"
 * extra equal to "login" in any letter case first starts UILogin, and then the screen finishes.
 * finish is overridden: when the "checkSDCard" extra is true and no SD card is present, it shows a
 * toast and keeps the screen open.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppConfig;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.util.StringUtils;

/**
 * 显示信息
 * 
 */
public class UIMessage extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		this.customTitleSupported = false;

		super.onCreate(savedInstanceState);

		setContentView(R.layout.ui_message);

	}

	@Override
	protected void onResume() {
		super.onResume();

		((TextView) this.findViewById(R.id.tv_msg)).setText(this.getIntent().getStringExtra("message"));
		this.findViewById(R.id.btnSure).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				String action = getIntent().getStringExtra("action");
				// The emptiness check runs first, so a missing action never reaches
				// equalsIgnoreCase.
				if (!StringUtils.isEmpty(action) && action.equalsIgnoreCase("login")) {
					startActivity(new Intent(UIMessage.this, UILogin.class));
				}
				// This goes through the overridden finish, which may keep the screen open.
				finish();
			}
		});

	};

	@Override
	public void finish() {

		// A missing extra defaults to false, so the SD card check only runs when the caller asks
		// for it.
		if (this.getIntent().getBooleanExtra("checkSDCard", false)) {
			if (!AppConfig.isExsitSDCard()) {
				UIHelper.toastMessage(this.getContext(), "您的SD卡已经移除，请插入SD卡后操作");
				// Returning early skips super.finish, so the screen stays until a card is
				// inserted.
				return;
			}
		}
		super.finish();
	}
}
