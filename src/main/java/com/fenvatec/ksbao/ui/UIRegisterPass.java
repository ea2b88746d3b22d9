/*
 * Registers an account by user name or email with a password. The name is first checked for
 * availability, and only a free name goes on to UserController.reg. Success and failure are
 * reported through the static helpers in UIRegisterPhone, which also fill the login page.
 */
package com.fenvatec.ksbao.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.UserController;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.util.StringUtils;

/**
 * 用户名或邮箱注册
 */
public class UIRegisterPass extends BaseActivity {
	private EditText etName, etPass;
	private UserController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_register_pass);
		setTitle("账号注册");
		controller = getContext().getComponent(UserController.class);

		etName = (EditText) findViewById(R.id.registerPass_etName);
		etPass = (EditText) findViewById(R.id.registerPass_etPass);
		findViewById(R.id.registerPass_btnRegister).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	/** 判断用户名/邮箱是否可用，可用则注册 */
	final void register() {
		final String name = etName.getText().toString().trim();
		// The password is not trimmed, so spaces count toward the six-character minimum.
		final String pass = etPass.getText().toString();
		if (StringUtils.isEmpty(name)) {
			UIHelper.toastMessage(getContext(), "请输入用户名或邮箱");
			return;
		} else if (pass.length() < 6) {
			UIHelper.toastMessage(getContext(), "密码长度应不小于6个字符");
			return;
		}
		// A name containing @ is treated as an email. That choice sets the availability check type
		// and also sends the name as the email field.
		final boolean isEmail = name.contains("@");
		controller.getRegister(name, isEmail ? "email" : "username", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// An arg1 of 1 marks the name as free. Only then is reg called, with empty phone
				// and code.
				if ((msg.what == UserController.EMAIL || msg.what == UserController.USERNAME) && msg.arg1 == 1) {
					controller.reg(name, pass, isEmail ? name : "", "", "", new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 1) {
								UIRegisterPhone.registered(UIRegisterPass.this, name, pass);
							} else {
								UIRegisterPhone.showError(UIRegisterPass.this, msg);
							}
						}
					});
				} else {
					UIRegisterPhone.showError(UIRegisterPass.this, msg);
				}
			}
		});
	}
}
