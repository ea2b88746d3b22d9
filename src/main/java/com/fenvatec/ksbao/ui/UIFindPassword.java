/*
 * Recovers a password in two steps on one screen. The first button asks FindPasswordController to
 * send a verification code for the account. The second sends the account and the code back, and on
 * success the server sends a new password. Each request has its own Handler that turns the reply
 * code into a toast or a dialog.
 */
package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.FindPasswordController;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.util.StringUtils;

/**
 * 找回密码：输入账号获取验证码，验证通过后服务器发送新密码
 */
public class UIFindPassword extends BaseActivity {
	private EditText etAccount, etCode;
	private FindPasswordController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_find_password);
		setTitle("找回密码");
		controller = getContext().getComponent(FindPasswordController.class);

		etAccount = (EditText) findViewById(R.id.findPassword_etAccount);
		etCode = (EditText) findViewById(R.id.findPassword_etCode);
		findViewById(R.id.findPassword_btnGetCode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = etAccount.getText().toString().trim();
				if (StringUtils.isEmpty(account)) {
					UIHelper.toastMessage(getContext(), "请输入账号");
					return;
				}
				controller.getFindPassword(account, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Every reply other than -4 is shown as text; String.valueOf prints "null"
						// if obj is missing.
						if (msg.what == -4) {
							((AppException) msg.obj).makeToast(getContext());
						} else {
							UIHelper.toastMessage(getContext(), String.valueOf(msg.obj));
						}
					}
				});
			}
		});
		findViewById(R.id.findPassword_btnSubmit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = etAccount.getText().toString().trim();
				String code = etCode.getText().toString().trim();
				// Both fields are checked here, so an empty field never reaches the server.
				if (StringUtils.isEmpty(account) || StringUtils.isEmpty(code)) {
					UIHelper.toastMessage(getContext(), "请输入账号和验证码");
					return;
				}
				controller.getPassword(account, code, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// On success, the screen closes only after the user confirms the dialog.
						// Codes other than these four are ignored.
						switch (msg.what) {
						case 1:
							UIHelper.showMsgWithSure(UIFindPassword.this, "验证成功，新密码已发送，请查收后登录",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											finish();
										}
									});
							break;
						case -1:
							UIHelper.toastMessage(getContext(), "验证码错误");
							break;
						case -2:
							UIHelper.toastMessage(getContext(), msg.obj.toString());
							break;
						case -4:
							((AppException) msg.obj).makeToast(getContext());
							break;
						}
					}
				});
			}
		});
	}
}
