/*
 * Registers an account by mobile number in two steps. getCode checks that the number is free, asks
 * for an SMS code, and starts a 60-second countdown that blocks resending. register checks the
 * entered code, then registers with the phone number as the user name. The static registered and
 * showError helpers are shared with UIRegisterPass; onDestroy stops any running countdown.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.AppManager;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.UserController;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.util.StringUtils;

/**
 * 手机号注册：手机号可用时发送短信验证码，校验验证码后注册
 */
public class UIRegisterPhone extends BaseActivity {
	private EditText etPhone, etCode, etPass;
	private Button btnGetCode;
	private UserController controller;
	/**
	 * At most one countdown runs at a time; a new send cancels the old one.
	 */
	private ResendCountDown countdown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_register_phone);
		setTitle("手机注册");
		controller = getContext().getComponent(UserController.class);

		etPhone = (EditText) findViewById(R.id.registerPhone_etPhone);
		etCode = (EditText) findViewById(R.id.registerPhone_etCode);
		etPass = (EditText) findViewById(R.id.registerPhone_etPass);
		btnGetCode = (Button) findViewById(R.id.registerPhone_btnGetCode);
		btnGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCode();
			}
		});
		findViewById(R.id.registerPhone_btnRegister).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
		findViewById(R.id.registerPhone_tvPass).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UIRegisterPhone.this, UIRegisterPass.class));
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (countdown != null) {
			// Stops the timer so it no longer updates btnGetCode after the screen is gone.
			countdown.cancel();
		}
		super.onDestroy();
	}

	/** 判断手机号是否可以注册，可以则发送短信验证码 */
	final void getCode() {
		final String phone = etPhone.getText().toString().trim();
		// Accepts exactly 11 digits starting with 13, 14, 15 or 18; a number starting with 17 is
		// rejected.
		if (!phone.matches("^[1][3584]\\d{9}$")) {
			UIHelper.toastMessage(getContext(), "请输入正确的手机号");
			return;
		}
		controller.getRegister(phone, "tel", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The reply must be a MOBILE check with arg1 1, meaning the number is free, before
				// any code is sent.
				if (msg.what == UserController.MOBILE && msg.arg1 == 1) {
					controller.postVerificationGuid("", phone, phone, 1, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 1) {
								UIHelper.toastMessage(getContext(), "验证码已发送");
								if (countdown != null)
									countdown.cancel();
								// Runs for 60 seconds and ticks once a second.
								countdown = new ResendCountDown(60000, 1000);
								countdown.start();
							} else {
								showError(UIRegisterPhone.this, msg);
							}
						}
					});
				} else {
					showError(UIRegisterPhone.this, msg);
				}
			}
		});
	}

	/** 校验短信验证码后注册，手机号即用户名 */
	final void register() {
		final String phone = etPhone.getText().toString().trim();
		final String code = etCode.getText().toString().trim();
		final String pass = etPass.getText().toString();
		// The code must be numeric because Integer.parseInt reads it below; the password is not
		// trimmed.
		if (StringUtils.isEmpty(phone) || !StringUtils.isNum(code)) {
			UIHelper.toastMessage(getContext(), "请输入手机号和验证码");
		} else if (pass.length() < 6) {
			UIHelper.toastMessage(getContext(), "密码长度应不小于6个字符");
		} else {
			controller.getVerificationCode(Integer.parseInt(code), new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						// The phone number serves as both the user name and the phone, and the
						// checked code is passed along.
						controller.reg(phone, pass, "", phone, code, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if (msg.what == 1) {
									registered(UIRegisterPhone.this, phone, pass);
								} else {
									showError(UIRegisterPhone.this, msg);
								}
							}
						});
					} else {
						showError(UIRegisterPhone.this, msg);
					}
				}
			});
		}
	}

	/** 注册成功：把账号密码填到登录页 */
	static void registered(BaseActivity activity, String username, String password) {
		// Fills the open UILogin's username and password fields if that screen exists, then closes
		// the calling screen.
		UIHelper.toastMessage(activity.getContext(), "注册成功");
		UILogin login = (UILogin) AppManager.getAppManager().getActivity(UILogin.class);
		if (login != null) {
			login.username.setText(username);
			login.password.setText(password);
		}
		activity.finish();
	}

	static void showError(BaseActivity activity, Message msg) {
		// For -4, obj is a Throwable wrapped by AppException.http. Otherwise obj is shown as text,
		// or "null" if absent.
		if (msg.what == -4) {
			AppException.http((Throwable) msg.obj).makeToast(activity.getContext());
		} else {
			UIHelper.toastMessage(activity.getContext(), String.valueOf(msg.obj));
		}
	}

	/** 重新获取验证码的倒计时 */
	class ResendCountDown extends CountDownTimer {
		public ResendCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// millisUntilFinished is cut to whole seconds, so 59500 ms shows 59.
			btnGetCode.setEnabled(false);
			btnGetCode.setText(millisUntilFinished / 1000 + "秒后重发");
		}

		@Override
		public void onFinish() {
			// Enables the button again once the countdown ends.
			btnGetCode.setEnabled(true);
			btnGetCode.setText("获取验证码");
		}
	}
}
