/*
 * Drives a screen that either binds a phone number to the account or removes an existing binding,
 * using an image captcha, an SMS code, and the user and personal-data controllers. The intent
 * extra "binding" chooses the mode: it is either "未绑定" or the number already bound. After that,
 * the submit button's text marks the current step. "下一步" checks the number, "绑定" confirms the SMS
 * code and saves the profile, and "解除绑定" confirms the code and then unbinds. Controller results
 * come back as Messages to anonymous Handlers, and both final steps finish the activity on
 * success.
 */
package com.fenvatec.ksbao.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.PersonalData;
import com.fenvatec.ksbao.common.ImgRightEditText;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.PersonalDataController;
import com.fenvatec.ksbao.controller.UserController;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UIPhoneBinding extends BaseActivity {

	TextView tvPhone, tvPhoneBinding;
	ImgRightEditText etPhone;
	EditText etVerificationCode;
	Button btnSubmit;
	/**
	 * Passed to postVerificationGuid as the handler for the SMS-code send result.
	 */
	private Handler handler = new IncomingHandler(this);
	UserController usercontroller;
	private ImgRightEditText etPass;
	WebView webVerification;
	private EditText etVerification;
	/**
	 * Captcha guid from the latest getVerificationGuid reply; it stays "" until the first reply,
	 * which RequestVerificationCode uses to recognise that first reply.
	 */
	String guid = "";
	/**
	 * Filled asynchronously by getPersonalData in bind(); it stays null until that reply succeeds,
	 * which the bind-code handler checks.
	 */
	PersonalData personalData;
	private LinearLayout lineayPhoneCode, lineayWebCode;
	private TextView tvCode;
	private UIRegisterPhone.ResendCountDown countdown;
	private PersonalDataController controller;
	/**
	 * Account email sent with SMS requests; it starts from the "Email" extra and may be replaced
	 * by the profile's email.
	 */
	String email;
	private int allow;
	private long result;
	private ProgressDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_phone_binding);
		usercontroller = getContext().getComponent(
				UserController.class);
		controller = getContext().getComponent(
				PersonalDataController.class);
		bind();
	}

	/**
	 * Asks the server to drop the binding. What 1 closes the screen, -4 carries an AppException to
	 * toast, and any other code carries a String message.
	 */
	private void RemoveTheBinding() {
		controller.unbundling(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					UIPhoneBinding.this.finish();
				} else if (msg.what == -4)// 例外
				{
					AppException apm = (AppException) msg.obj;
					apm.makeToast(getContext());
				} else {
					UIHelper.toastMessage(getContext(), (String)msg.obj);
				}
			}
		});
	}

	// 设置个人信息
	final void PersonalInformation() {
		// Saves personalData with the new tel; the reply codes are handled the same way as in
		// RemoveTheBinding.
		controller.setPersonalData(personalData, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					UIPhoneBinding.this.finish();
				} else if (msg.what == -4)// 例外
				{
					AppException apm = (AppException) msg.obj;
					apm.makeToast(getContext());
				} else {
					UIHelper.toastMessage(getContext(), (String)msg.obj);
				}
			}
		});
	}

	// 验证成功并且跳转到是否解除绑定
	final void AuthenticationSuccessfulCode() {
		// Runs after the SMS code checked out. The typed number must equal the bound number from
		// the extra before unbinding is requested; for example, bound "13812345678" needs exactly
		// that text.
		String binding = getIntent().getStringExtra("binding");

		if (etPhone.getText().toString().equals(binding)) {
			changeView("", Color.BLACK, R.drawable.transparent, tvPhone,
					etPhone);
			tvPhone.setVisibility(View.GONE);
			RemoveTheBinding();
		} else {
			tvPhone.setVisibility(View.VISIBLE);
			changeView("请使用正确的手机号", Color.RED, R.drawable.transparent,
					tvPhone, etPhone);
		}
	}

	// 请求验证码
	final void RequestVerificationCode() {
		// Fetches a new captcha guid and shows its image in the WebView.
		usercontroller.getVerificationGuid(new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					webVerification
							.loadUrl("http://203.0.113.10:8117/VerificationCode/CreateVerificationCode/?guid= "
									+ msg.obj);
					// In unbind mode the SMS code goes to the already bound number. It is sent
					// only on the first guid reply, while guid is still "", so later refreshes
					// only swap the image.
					if (guid.equals("") && btnSubmit.getText().equals("解除绑定"))
						usercontroller.postVerificationGuid(msg.obj.toString(), email, getIntent().getStringExtra("binding"), 1, handler);
					// Stored after the check above, so the next reply sees a non-empty guid.
					guid = msg.obj.toString();
				}
			};
		});
	}

	// 校验输入的手机号
	private OnClickListener verifyPhoneOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String binding = getIntent().getStringExtra("binding");

			if (tvPhoneBinding.getVisibility() == View.VISIBLE) {
				if (etPhone.getText().toString().equals(binding)) {
					changeView("", Color.BLACK, R.drawable.transparent, tvPhone,
							etPhone);
					tvPhone.setVisibility(View.GONE);
				} else {
					tvPhone.setVisibility(View.VISIBLE);
					changeView("请使用正确的手机号", Color.RED, R.drawable.transparent,
							tvPhone, etPhone);
				}
			} else {
				if (!etPhone.getText().toString().equals("")) {
					if (isPhoneCheckOut(etPhone.getText().toString())) {
						VerifyPhone();
					} else {
						Toast.makeText(getApplicationContext(), "手机号输入错误",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "手机号不能为空",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		// 判断手机号是否可以注册，如果可以，设置为可用，否则设置为不可用
		private void VerifyPhone() {

			usercontroller.getRegister(etPhone.getText().toString(), "tel",
					new Handler() {
						@Override
						public void handleMessage(Message msg) {

							if (msg.what == 200) {

								if (msg.arg1 == 1) {
									// 该手机号可用
									changeView("", Color.BLACK,
											R.drawable.transparent, tvPhone,
											etPhone);
									tvPhone.setVisibility(View.GONE);
								} else {
									// 该手机号不可用
									tvPhone.setVisibility(View.VISIBLE);
									changeView(msg.obj.toString(), Color.RED,
											R.drawable.transparent, tvPhone,
											etPhone);
								}
							} else if (msg.what == -4)// 例外
							{
								AppException apm = (AppException) msg.obj;
								apm.makeToast(getContext());
							} else if (msg.what == -2)// 例外
							{
								AppException apm = (AppException) msg.obj;
								apm.makeToast(getContext());
							} else {// 其他错误
								AppException apm = (AppException) msg.obj;
								apm.makeToast(getContext());
							}

						}
					});
		}
	};

	// 提交按钮
	private OnClickListener myOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Proceeds when a number is typed and either the step is "下一步" (which needs no code
			// yet) or a code is entered. Otherwise the toast below names the missing field,
			// checking the number first.
			if (!etPhone.getText().toString().equals("") && (btnSubmit.getText().equals("下一步")
					|| !etVerificationCode.getText().toString().equals(""))) {

				if (btnSubmit.getText().equals("解除绑定"))
					codeIsCorrect();
				else if (btnSubmit.getText().equals("下一步"))
					VerifyPhone();
				else {
					// The remaining button text is "绑定". The code is parsed as an int, so it must
					// be digits within int range or parseInt throws.
					usercontroller.getVerificationCode(Integer
							.parseInt(etVerificationCode.getText().toString()),
							new Handler() {
								@Override
								public void handleMessage(Message msg) {
									// The code is valid, but the profile reply has not arrived or
									// has failed, so there is nothing to save.
									if (msg.what == 1 && personalData == null) {
										UIHelper.toastMessage(getContext(), "没有获取到个人资料");
									} else if (msg.what == 1) {
										// Only tel gets a value; nick name and email are set to
										// null before the save.
										personalData.setNickName(null);
										personalData.setEmail(null);
										personalData.setTel(etPhone.getText()
												.toString());
										PersonalInformation();
									} else if (msg.what == -4)// 例外
									{
										AppException apm = (AppException) msg.obj;
										apm.makeToast(getContext());
									} else {
										UIHelper.toastMessage(getContext(), (String)msg.obj);
									}
								}
							});

				}
			} else {
				if (etPhone.getText().toString().equals(""))
				{
					UIHelper.toastMessage(getContext(), "手机号不能为空");
				}
				else
				{
					UIHelper.toastMessage(getContext(), "验证码不能为空");
				}
					
			}
		}

		// 显示已绑定的手机号码
		private void unbundlingPhone(String binding) {
			tvPhoneBinding.setVisibility(View.VISIBLE);
			// Masks the middle of an 11-digit number, so "13812345678" shows as "138****5678". A
			// value shorter than 11 characters makes substring throw.
			tvPhoneBinding.setText(email + "已绑定手机号"
					+ binding.toString().substring(0, 3) + "****"
					+ binding.toString().substring(7, 11));
			etPhone.setHint("请输入你要解除绑定的手机号码");
		}

		// 判断手机号是否可以注册，如果可以，设置为可用，否则设置为不可用
		private void VerifyPhone() {
			// Asks the server whether the typed number may be registered. What 200 carries the
			// answer in arg1; the other codes carry an AppException.
			usercontroller.getRegister(etPhone.getText().toString(), "tel",
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 200) {
								AccordingControl(msg);
							} else if (msg.what == -4)// 例外
							{
								AppException apm = (AppException) msg.obj;
								apm.makeToast(getContext());
							} else if (msg.what == -2)// 例外
							{
								AppException apm = (AppException) msg.obj;
								apm.makeToast(getContext());
							} else {// 其他错误
								AppException apm = (AppException) msg.obj;
								apm.makeToast(getContext());
							}
						}
					});
		}

		// 通过手机号是否可用控制手机号码是否绑定
		final void AccordingControl(Message msg) {

			// arg1 1 means the number is free. The form then switches to the "绑定" step, and an SMS
			// code is sent to that number with the current captcha guid. Otherwise obj holds the
			// reason, which is shown in red.
			if (msg.arg1 == 1) {
				changeView("", Color.BLACK, R.drawable.transparent, tvPhone,
						etPhone);
				tvPhone.setVisibility(View.GONE);

				Intent intent = getIntent();
				String binding = intent.getStringExtra("binding");
				// Re-read from the extra, replacing any email taken from the profile.
				email = intent.getStringExtra("Email");
				if (binding.equals("未绑定")) {
					tvPhoneBinding.setVisibility(View.INVISIBLE);
					etPhone.setHint("请输入你要绑定的手机号码");
				} else {
					unbundlingPhone(binding);
				}
				btnSubmit.setText("绑定");
				usercontroller.postVerificationGuid(guid, email, etPhone.getText().toString(), 1, handler);
			} else {
				// 该手机号不可用
				tvPhone.setVisibility(View.VISIBLE);
				changeView(msg.obj.toString(), Color.RED,
						R.drawable.transparent, tvPhone, etPhone);
			}
		}

		// 当用户点击解除绑定后判断验证码是否正确
		private void codeIsCorrect() {
			// Verifies the SMS code before the bound number is compared, with the same int parsing
			// rule as the bind step.
			usercontroller.getVerificationCode(
					Integer.parseInt(etVerificationCode.getText().toString()),
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 1) {
								// 验证成功，跳转到解除绑定
								AuthenticationSuccessfulCode();
							} else if (msg.what == -4)// 例外
							{
								AppException apm = (AppException) msg.obj;
								apm.makeToast(getContext());
							} else {
								UIHelper.toastMessage(getContext(), (String)msg.obj);
							}
						}
					});
		}
	};

	/**
	 * Looks up the views, starts the captcha, sets the mode from the extras and requests the
	 * profile. The "binding" extra must be present, since equals is called on it.
	 */
	private void bind() {

		tvPhoneBinding = (TextView) findViewById(R.id.tvPhoneBinding);
		etPhone = (ImgRightEditText) findViewById(R.id.etPhone);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		etVerificationCode = (EditText) findViewById(R.id.etVerificationCode);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(myOnClickListener);

		webVerification = (WebView) findViewById(R.id.webVerificationCode);
		etVerification = (EditText) findViewById(R.id.etVerification);

		lineayPhoneCode = (LinearLayout) findViewById(R.id.lineayPhoneCode);
		lineayWebCode = (LinearLayout) findViewById(R.id.lineayWebCode);

		etPass = (ImgRightEditText) findViewById(R.id.registPass_etPass);
		tvCode = (TextView) findViewById(R.id.tvCode);
		tvCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestVerificationCode();

			}
		});

		// 点击验证码图片时重新请求验证码
		webVerification.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				RequestVerificationCode();

				// Returning true keeps the WebView on its page, so any navigation from the captcha
				// page fetches a new captcha instead.
				return true;
			}
		});

		/* 加载一张网页 */
		RequestVerificationCode();

		// 根据是否已绑定手机号码显示绑定信息和输入提示
		Intent intent = getIntent();
		String binding = intent.getStringExtra("binding");
		email = intent.getStringExtra("Email");
		// "未绑定" means no number is bound yet, so the form starts at the "下一步" check. Any other
		// value is the bound number, and the form starts in unbind mode.
		if (binding.equals("未绑定")) {
			tvPhoneBinding.setVisibility(View.INVISIBLE);
			etPhone.setHint("请输入你要绑定的手机号码");
			btnSubmit.setText("下一步");
		} else {
			tvPhoneBinding.setVisibility(View.VISIBLE);
			tvPhoneBinding.setText(email + "已绑定手机号"
					+ binding.toString().substring(0, 3) + "****"
					+ binding.toString().substring(7, 11));
			etPhone.setHint("请输入你要解除绑定的手机号码");
			btnSubmit.setText("解除绑定");
		}

		// 控制手机号码是否合法
		etPhone.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {// 输入焦点改变时的操作
				// passKind gives 2 for a valid number and 0 otherwise. Only 0 raises the red hint,
				// and an empty field clears the hint instead.
				int kind = passKind(etPhone.getText() + "");

				if (etPhone.getText().toString().equals("")) {
					changeView("", Color.BLACK, R.drawable.transparent,
							tvPhone, etPhone);
					tvPhone.setVisibility(View.GONE);
				} else {
					if (kind == 0) {
						changeView("请使用正确的手机号", Color.RED,
								R.drawable.transparent, tvPhone, etPhone);
						tvPhone.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// 手机号清空时隐藏提示信息
		etPhone.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Clears the hint as soon as the field is emptied; other edits leave it until
				// focus changes.
				if (etPhone.getText().toString().equals("")) {
					changeView("", Color.BLACK, R.drawable.transparent,
							tvPhone, etPhone);
					tvPhone.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 获取需要更改的个人信息和邮箱
		controller.getPersonalData(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					personalData = (PersonalData) msg.obj;

					// The profile email replaces the extra only when it is neither empty nor the
					// text "null".
					if (!personalData.getEmail().equals("")
							&& !personalData.getEmail().equals("null"))
						email = personalData.getEmail();

				} else if (msg.what == -4)// 例外
				{
					AppException apm = (AppException) msg.obj;
					apm.makeToast(getContext());
				} else {
					UIHelper.toastMessage(getContext(), (String)msg.obj);
				}
			}
		});
	}

	@Override
	public void handleMessage(Message msg) {
		// Reports the SMS send: what 1 means sent, and any other code shows obj's text.
		// String.valueOf gives "null" rather than throwing on a null obj.
		UIHelper.toastMessage(getContext(), msg.what == 1 ? "验证码已发送" : String.valueOf(msg.obj));
	}

	/**
	 * 改变提示文字及其颜色
	 */
	final void changeView(String text, int color, int drawable,
			TextView textView, ImgRightEditText editText) {
		textView.setText(text);
		textView.setTextColor(color);
	}

	public int passKind(String pass) {
		int kind = 0;
		if (isPhoneCheckOut(pass)) {
			kind = 2; 
		}
		return kind;
	}

	public boolean isPhoneCheckOut(String phone) {

		// Accepts 11 digits: a 1, then 3, 5, 8 or 4, then nine more digits. For example,
		// "15012345678" passes and "12012345678" fails. The pattern is applied to etPhone's
		// current text.
		String check = "^[1][3584]\\d{9}$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(etPhone.getText() + "");
		return matcher.matches();
	}
}
