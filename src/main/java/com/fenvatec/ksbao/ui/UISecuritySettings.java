/*
 * Shows the account security screen, with rows for changing the password and for binding a phone
 * number or email. onCreate loads personal data through PersonalDataController into handlerSet.
 * That handler then requests a flag which decides whether the phone row opens the phone-binding
 * screen or an email-binding dialog. The dialog validates input in fillBuilder, writes the new
 * value into the shared personalData and saves it through the controller, and the reply arrives in
 * handleMessage. nameFlag, email and tel carry the chosen kind and value between these steps.
 */
package com.fenvatec.ksbao.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.PersonalData;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.PersonalDataController;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 安全设置
 */
public class UISecuritySettings extends BaseActivity {
	/**
	 * bindingFlag records whether the last dialog input passed validation. nameFlag is true for a
	 * phone entry and false for email; showBindingDialog sets it, and fillBuilder and
	 * handleMessage read it.
	 */
	private boolean bindingFlag, nameFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_security_settings);

		into();

		// The wait dialog stays up until the flag reply reaches flagHandler, which cancels it.
		waitDialog = UIHelper.showWaitDialog(this, null);
		handlerSet = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					personalData = (PersonalData) msg.obj;
					email = personalData.getEmail();

					tvEmail.setText(personalData.getUserName());

					emailBinding = personalData.getEmail();

					// A phone number counts as unbound when it is empty or the literal text
					// "null".
					if (personalData.getTel().equals("")
							|| personalData.getTel().equals("null")
							|| personalData.getTel().equals(null)) {
						tvPhone.setText("未绑定");
					}
				} else if (msg.what == -4) {
					((AppException) msg.obj).makeToast(getContext());
				} else {
					UIHelper.toastMessage(getContext(), (String) msg.obj);
				}
				// Each data reply triggers a second request for the flag. If its obj is "email",
				// the phone row opens the phone-binding screen and account becomes true; otherwise
				// the row is relabelled as email and opens the binding dialog.
				Handler flagHandler = new Handler() {

					public void handleMessage(Message ms) {
						if (ms.what == 1 && personalData != null) {

							if (ms.obj == "email") {
								linelyPhone.setOnClickListener(phoneOnClickListener);
								ivPhone.setImageResource(R.drawable.center_blue_arrow);
								if (personalData.getTel().equals("")
										|| personalData.getTel().equals("null")
										|| personalData.getTel().equals(null)) {
									tvPhone.setText("未绑定");
								} else {
									tvPhone.setText(personalData.getTel());
								}
								account = true;
							} else {
								linelyPhone.setOnClickListener(emailOnClickListener);
								ivPhone.setImageResource(R.drawable.center_blue_arrow);
								tvName.setText("邮        箱：");
								tvPhone.setText(personalData.getEmail());
								account = false;
							}
						} else if (ms.what == -4) {
							((AppException) ms.obj).makeToast(getContext());
						}
						if (waitDialog.isShowing()) {
							waitDialog.cancel();
						}
					}
				};
				controller.getFlag(flagHandler);
				emailFlag();
				telFlag();
				
			}

		};

		// handlerSet must be assigned before this request, because the reply is delivered to it.
		controller = getContext().getComponent(PersonalDataController.class);
		controller.getPersonalData(handlerSet);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads personal data whenever the user returns here, so a binding changed on another
		// screen shows up.
		controller.getPersonalData(handlerSet);
	}

	private void into() {
		linelyPassword = (LinearLayout) findViewById(R.id.linelyPassword);
		linelyPassword.setOnClickListener(passwordOnClickListener);

		linelyPhone = (LinearLayout) findViewById(R.id.linelyPhone);
		linelyEmail = (LinearLayout) findViewById(R.id.linelyEmail);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvEmail = (TextView) findViewById(R.id.tvEmail);
		ivPhone = (ImageView) findViewById(R.id.ivPhone);
		ivEmail = (ImageView) findViewById(R.id.ivEmail);
		ivPassword = (ImageView) findViewById(R.id.ivPassword);
		tvName = (TextView) findViewById(R.id.tvName);
		// The selector background gives the rows pressed-state feedback.
		linelyPassword.setBackgroundResource(android.R.drawable.list_selector_background);
		linelyPhone.setBackgroundResource(android.R.drawable.list_selector_background);
		linelyEmail.setBackgroundResource(android.R.drawable.list_selector_background);

	}

	private OnClickListener passwordOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.setClass(UISecuritySettings.this, UIChangePassword.class);
			startActivity(intent);

		}
	};
	OnClickListener phoneOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent = new Intent(UISecuritySettings.this, UIPhoneBinding.class);
			// "未绑定" is passed only when account selected phone mode and no number is stored.
			// Otherwise the stored tel is passed, prefixed with "" so that a null becomes "null".
			if (account
					&& (personalData.getTel().equals("")
							|| personalData.getTel().equals("null") || personalData
							.getTel().equals(null))) {
				intent.putExtra("binding", "未绑定");
			} else {
				intent.putExtra("binding", "" + personalData.getTel());
			}
			intent.putExtra("Email", personalData.getUserName());
			startActivity(intent);
		}
	};
	OnClickListener emailOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showBindingDialog("邮箱", emailBinding);
		}
	};

	/**
	 * Receives the save result from controller.setPersonalData through handler. On code 1,
	 * nameFlag picks which saved value tvPhone shows, and an email save also becomes the dialog's
	 * new default and locks the email row. Code -4 carries an AppException; any other code carries
	 * a message string.
	 */
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			if (nameFlag) {
				tvPhone.setText(tel);
			} else {
				tvPhone.setText(email);
				emailBinding = email;

				linelyEmail.setClickable(false);
				linelyEmail.setEnabled(false);
			}
			UIHelper.toastMessage(getContext(), (String) msg.obj);
			emailFlag();
			telFlag();
		} else if (msg.what == -4) {
			((AppException) msg.obj).makeToast(getContext());
		} else {
			UIHelper.toastMessage(getContext(), (String) msg.obj);
		}
		if (waitDialog.isShowing()) {
			waitDialog.cancel();
		}
	}

	public void emailFlag() {
	}

	public void telFlag() {
	}

	String email = null;
	private String tel = null;
	@SuppressWarnings("deprecation")
	private void showBindingDialog(String name, final String content) {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText input = new EditText(this);
		layout.addView(input);
		final TextView tv = new TextView(this);
		layout.addView(tv);
		tv.setVisibility(View.GONE);
		input.setText(content);
		if (name.equals("手机号")) {
			nameFlag = true;
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			InputFilter[] filters = { new InputFilter.LengthFilter(11) };
			input.setFilters(filters);
		} else {
			nameFlag = false;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(UISecuritySettings.this);
		builder.setTitle("绑定" + name);
		builder.setView(layout);
		builder.setPositiveButton("绑定",

		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Submitting an unchanged value skips validation, so the dialog closes normally.
				if (!input.getText().toString().equals(content)) {
					fillBuilder(dialog, input, tv);
				}
			}
		});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// A failed validation leaves the dialog's mShowing field false, so dismiss
						// skips it. Restoring true here lets Cancel close the dialog.
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
		builder.show();

	}

	public void fillBuilder(DialogInterface dialog, final EditText input,
			final TextView tv) {
		try {
			// keep the dialog open until the input is valid
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, false);

			if (nameFlag) {

				String inputText = "" + input.getText();
				if (inputText.equals("")) {

					bindingFlag = false;
					tv.setVisibility(View.VISIBLE);
					tv.setTextColor(Color.RED);
					tv.setText("*不能为空！");

				} else {
					// The pattern needs three, three and five digits, with optional brackets and
					// separators. Under the 11-digit filter, input like 13812345678 is the form
					// that passes.
					String regex = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{5})$";
					Pattern pattern = Pattern.compile(regex);
					Matcher matcher = pattern.matcher("" + input.getText());
					if (matcher.matches()) {

						tel = input.getText().toString();
						bindingFlag = true;

					} else {

						bindingFlag = false;
						tv.setVisibility(View.VISIBLE);
						tv.setTextColor(Color.RED);
						tv.setText("*手机格式不正确！");

					}
				}

			} else {
				String inputText = "" + input.getText();
				if (inputText.equals("")) {

					bindingFlag = false;
					tv.setVisibility(View.VISIBLE);
					tv.setTextColor(Color.RED);
					tv.setText("*不能为空！");

				} else {
					String regex = "\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
					Pattern pattern = Pattern.compile(regex);
					Matcher matcher = pattern.matcher("" + input.getText());
					if (matcher.matches()) {

						email = input.getText().toString();
						bindingFlag = true;

					} else {

						bindingFlag = false;
						tv.setVisibility(View.VISIBLE);
						tv.setTextColor(Color.RED);
						tv.setText("*邮箱格式不正确！");

					}
				}

			}

			if (bindingFlag) {
				waitDialog = UIHelper.showWaitDialog(UISecuritySettings.this,
						null);
				// Only the edited value is sent; the other contact field and the nickname are set
				// to null first.
				if (nameFlag) {
					email = null;
				} else {
					tel = null;
				}
				personalData.setNickName(null);
				personalData.setEmail(email);
				personalData.setTel(tel);
				controller.setPersonalData(personalData, handler);

				// Restoring mShowing lets the dialog close once the save has started. After a
				// failed check it stays open and shows the error.
				field.set(dialog, true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String maskEmail(String sourceString) {
		int num = 0;
		int i, atIndex = 0, dotIndex = 0;
		// Scans one character at a time. atIndex and dotIndex end at the positions of the last '@'
		// and the last '.', or stay 0 when there is none.
		for (i = 0; i <= sourceString.length(); i++) {
			if (i == sourceString.length()) {
				break;
			} else {
				num += 1;
				String letter = sourceString.substring(i, num);
				if (letter.equals("@")) {
					atIndex = i;
				}
				if (letter.equals(".")) {
					dotIndex = i;
				}
			}
		}

		String head = sourceString.substring(0, Math.max(0, atIndex - 3));
		String headMask = "***";
		String beforeAt = sourceString.substring(Math.max(0, atIndex - 2), atIndex);
		String atMask = "@**";
		String tail = sourceString.substring(dotIndex, sourceString.length());
		return head + headMask + beforeAt + atMask + tail;
	}

	private LinearLayout linelyPassword, linelyEmail;
	LinearLayout linelyPhone;
	ImageView ivPhone;
	private ImageView ivEmail;
	ProgressDialog waitDialog;
	private ImageView ivPassword;
	TextView tvPhone, tvEmail, tvName;
	boolean account;
	String emailBinding = "未绑定";
	/**
	 * Save replies from setPersonalData go to this handler, not to handlerSet.
	 */
	private Handler handler = new IncomingHandler(this);
	PersonalDataController controller;
	private Handler handlerSet;
	PersonalData personalData;

}
