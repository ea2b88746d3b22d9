/*
 * Runs the login screen: it checks the typed passport name and password, passes them to the user
 * controller, and handles the result on a Handler whose message code picks the branch. On success
 * it stores the session user and the credentials in app properties, starts a data sync, and opens
 * either subject selection or the subject center. It also schedules a periodic re-login. The first
 * time the screen is created it opens a tutorial, tracked by the "tutorial_login" property, and it
 * pre-fills saved credentials.
 */
package com.fenvatec.ksbao.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.AppManager;
import com.fenvatec.ksbao.bean.User;
import com.fenvatec.ksbao.common.ImgRightEditText;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.ImageController;
import com.fenvatec.ksbao.controller.UserController;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.util.StringUtils;
import com.fenvatec.ksbao.util.TimerUtil;

/**
 * 登录页面的UI类
 * 
 */
public class UILogin extends BaseActivity {
	private TextView tvLogin;
	private TextView tvFindpassword;
	private TextView tvFeedback;
	UserController controller;
	private ImageController imageController;
	ImgRightEditText username;
	ImgRightEditText password;
	ImageView ivName;
	ImageView ivPassWord;
	/**
	 * Set on each successful login; posts message 1 to reloginHandler each time the interval
	 * fires.
	 */
	Runnable timeRunnable;
	/**
	 * Filled in loginSuccessful from the session; GuideData receives this value.
	 */
	User user = null;
	ProgressDialog waitDialog;

	/**
	 * On message 1 it logs the current session user in again, with an empty Handler, so nothing
	 * reacts to that result; timeRunnable drives it.
	 */
	public Handler reloginHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				User user = getContext().getSession().getUser();
				controller.login(user, new Handler());
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customTitleSupported = false;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_login);

		// String.valueOf on a null property gives "null", and appending a null Object also gives
		// "null", so the tutorial starts when the property is missing or empty; it is then set to
		// "1" so later launches skip it.
		if (new StringBuilder(String.valueOf(getContext().getProperty(
				"tutorial_login"))).toString().equals(
				new StringBuilder().append((Object)null).toString())
				|| new StringBuilder(String.valueOf(getContext().getProperty(
						"tutorial_login"))).toString().equals("")) {
			// Reuses this activity's own intent, so any extras it carries pass on to the tutorial.
			Intent intent = getIntent();
			intent.setClass(this, UITutorial.class);
			intent.putExtra("tutorial", "login");
			startActivity(intent);
			getContext().setProperty("tutorial_login", "1");
		}

		controller = getContext().getComponent(
				UserController.class);
		imageController = getContext().getComponent(
				ImageController.class);
		tvFindpassword = (TextView) findViewById(R.id.tvFindpassword);
		tvFindpassword.setText(Html.fromHtml("<u>找回密码</u>"));
		tvFindpassword.setOnClickListener(link_OnClickListener);
		tvFeedback = (TextView) findViewById(R.id.tvFeedback);
		tvFeedback.setText(Html.fromHtml("<u>立即注册</u>"));
		tvFeedback.setVisibility(View.VISIBLE);
		tvFeedback.setOnClickListener(link_OnClickListener);
		this.username = (ImgRightEditText) findViewById(R.id.autoCompleteTVName);
		password = (ImgRightEditText) findViewById(R.id.etPassword);
		tvLogin = (TextView) findViewById(R.id.login);
		ivName = (ImageView) this.findViewById(R.id.ivName);
		ivName.setOnClickListener(imgBtnDel);
		ivPassWord = (ImageView) this.findViewById(R.id.ivPassWord);
		ivPassWord.setOnClickListener(imgBtnDel);

		// The password is restored only if a username is saved and remb_pwd is exactly "true";
		// loginSuccessful saves all three values.
		if (getContext().containsProperty("username")) {
			this.username.setText(getContext().getProperty("username"));
			if (getContext().containsProperty("remb_pwd")) {
				if (getContext().getProperty("remb_pwd").equals("true")) {
					this.password.setText(getContext().getProperty("password"));
				}
			}
		}

		// The checks run in order and only the first failure shows a toast: empty name, empty
		// password, space in name, space in password; login runs only when all four pass.
		this.tvLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String username = UILogin.this.username.getText().toString();
				String password = UILogin.this.password.getText().toString();
				if (StringUtils.isEmpty(username)) {
					UIHelper.toastMessage(UILogin.this.getContext(), "请输入通行证");
				} else if (StringUtils.isEmpty(password)) {
					UIHelper.toastMessage(UILogin.this.getContext(), "请输入密码");
				} else if (username.contains(" ")) {
					UIHelper.toastMessage(UILogin.this.getContext(), "用户名不可以有空格");
				} else if (password.contains(" ")) {
					UIHelper.toastMessage(UILogin.this.getContext(), "密码不可以有空格");
				} else {
					UILogin.this.login(v);
				}
			}
		});

		// The clear icon for each field shows only while that field has focus.
		password.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (password.hasFocus()) {
					ivPassWord.setVisibility(View.VISIBLE);
				} else {
					ivPassWord.setVisibility(View.GONE);
				}
			}
		});

		username.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (username.hasFocus()) {
					ivName.setVisibility(View.VISIBLE);
				} else {
					ivName.setVisibility(View.GONE);
				}

			}
		});

		// Added after the pre-fill above, so restoring saved text does not wipe the password; any
		// later edit to the name, including the name clear icon, does.
		username.addTextChangedListener(new TextWatcher() {
			/**
			 * 编辑框的内容发生改变时的回调方法，清空已输入的密码
			 */
			public void onTextChanged(CharSequence charSequence, int start,
					int before, int count) {
				password.setText("");
			}

			/**
			 * 编辑框的内容发生改变之前的回调方法
			 */
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			/**
			 * 编辑框内容改变以后,用户没有继续输入时 的回调方法
			 */
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	OnClickListener link_OnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// A network type of 0 counts as offline, here and in login and GuideData.
			if (UILogin.this.getContext().getNetworkType() != 0) {
				switch (v.getId()) {
				case R.id.tvFeedback:
					Intent intent = new Intent();
					intent.setClass(UILogin.this, UIRegisterPhone.class);
					UILogin.this.startActivity(intent);
					break;
				case R.id.tvFindpassword:
					Intent findPasswordIntent = new Intent();
					findPasswordIntent.setClass(UILogin.this, UIFindPassword.class);
					UILogin.this.startActivity(findPasswordIntent);
					break;
				default:
					break;
				}
			} else {
				UIHelper.toastMessage(UILogin.this, "没有网络");
			}
		}
	};

	private OnClickListener imgBtnDel = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivName:
				UILogin.this.username.setText("");
				break;
			case R.id.ivPassWord:
				UILogin.this.password.setText("");
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Checked on every resume, so a caller can set clearPass to force the password to be typed
		// again.
		Intent intent = getIntent();
		if (intent.getBooleanExtra("clearPass", false))
			password.setText("");
	}

	@Override
	public void finish() {
		// When the toHome extra is true, the subject center opens after this screen closes.
		super.finish();
		Intent intent = getIntent();
		if (intent.getBooleanExtra("toHome", false))
			startActivity(new Intent(this, UISubjectCenter.class));
		UIHelper.updateActivation();
		UIHelper.closeHomeMenu();
	}

	/**
	 * Two checks gate the login: the helper's network dialog check and a non-zero network type.
	 * The User sent has trimmed fields and both auto-login and remember-password turned on.
	 */
	public void login(View view) {
		if (UIHelper.hasNetworkWithDailog(this)) {
			if (getContext().getNetworkType() != 0) {
				waitDialog = UIHelper.showWaitDialog(this, null);
				final User user = new User();
				user.setUsername(this.username.getText().toString().trim());
				user.setPassword(this.password.getText().toString().trim());
				user.setAutoLogin(true);
				user.setRembPwd(true);
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 1:// 成功
							loginSuccessful(msg);
							break;
						// Code -2 carries a message object that is shown as text; the name is
						// kept, but the password is cleared for retyping.
						case -2:
							UIHelper.toastMessage(UILogin.this.getContext(),
									msg.obj.toString());
							getContext().setProperty("username",
									user.getUsername());
							password.setText("");
							break;
						// Code -4 carries an AppException, which displays its own toast.
						case -4:// 错误信息
							((AppException) msg.obj)
									.makeToast(UILogin.this.getContext());
							break;
						default:
							UIHelper.toastMessage(UILogin.this.getContext(),
									"登录失败，请重新登录！");
							getContext().setProperty("username",
									user.getUsername());
							password.setText("");
							break;
						}
						// The wait dialog closes after every branch, success included.
						if (waitDialog != null)
							waitDialog.cancel();
					}

					// Order matters: the session user and login flag are set before GuideData and
					// the subject center refresh read them. The screen to open depends on whether
					// the session has a subject: with none it goes to the category list, otherwise
					// to the center.
					private void loginSuccessful(Message msg) {
						getContext().getSession().setUser((User) msg.obj);
						getContext().getSession().setLogin(true);
						UIHelper.toastMessage(UILogin.this, "登录成功");
						UILogin.this.user = getContext().getSession().getUser();
						// Inside this Handler, user is the final local built in login, not the
						// activity field.
						if (user == null)
							UILogin.this.user = (User) UILogin.this.getIntent()
									.getSerializableExtra("user");
						UILogin.this.GuideData(UILogin.this.user);
						UISubjectCenter center = (UISubjectCenter) AppManager
								.getAppManager().getActivity(
										UISubjectCenter.class);
						if (center != null)
							center.subjectInfo();
						if (getIntent().getBooleanExtra("toHome", false)) {
							startActivity(new Intent(UILogin.this,
									UISubjectCenter.class));
						}
						UIHelper.updateActivation();
						UIHelper.closeHomeMenu();
						Intent intent = new Intent();
						if (getContext().getSession().getSubject() == null) {
							intent.setClass(UILogin.this,
									UISubjectCategory.class);
						} else {
							intent.setClass(UILogin.this, UISubjectCenter.class);
						}
						// "user" carries the credentials that were typed; "msg" carries the User
						// object the controller returned.
						intent.putExtra("user", user);
						intent.putExtra("msg", (User) msg.obj);
						startActivity(intent);
						// Saves the trimmed typed credentials and sets auto_login and remb_pwd to
						// "true", so the next onCreate pre-fills both fields.
						getContext().setProperty("username",
								user.getUsername());
						getContext().setProperty("password",
								user.getPassword());
						getContext().setProperty("auto_login", "true");
						getContext().setProperty("remb_pwd", "true");
						timeRunnable = new Runnable() {
							@Override
							public void run() {
								Message message = reloginHandler.obtainMessage(1);
								reloginHandler.sendMessage(message);
							}
						};
						// The interval is 1000 * 6600 = 6,600,000 ms, about 110 minutes, between
						// re-logins.
						TimerUtil.setInterval(timeRunnable, 1000 * 6600);
					}
				};
				controller.login(user, handler);
			} else {
				UIHelper.toastMessage(this, "没有网络");
			}
		}
	}

	/**
	 * Clears the title text first so that append leaves only the login title.
	 */
	private void changeTitle() {
		TextView titleView = getTitleView();
		titleView.setText("");
		titleView.append("登  录");
	}

	/**
	 * Shows a progress dialog and asks the controller to sync this user's data. The result handler
	 * always dismisses that dialog first and sets is_guide_data to "true" only for code 1; for -1
	 * and any other code it sets "false" and shows the message text.
	 */
	final void GuideData(final User user) {
		if (UIHelper.hasNetworkWithDailog(this)) {
			if (getContext().getNetworkType() != 0) {
				final ProgressDialog syncDialog = UIHelper.makeDialog(this,
						"请稍等，正在同步数据....", null);
				controller.GuideDataToNewKsbao_controller(user, new Handler() {
					public void handleMessage(Message msg) {
						syncDialog.dismiss();
						switch (msg.what) {
						case -1:
							getContext().setProperty("is_guide_data", "false");
							UIHelper.toastMessage(UILogin.this, msg.obj
									.toString());
							break;
						case 1:
							getContext().setProperty("is_guide_data", "true");
							UIHelper.toastMessage(UILogin.this, msg.obj
									.toString());
							break;
						default:
							getContext().setProperty("is_guide_data", "false");
							UIHelper.toastMessage(getContext(),
									msg.obj.toString());
							break;
						}
					}
				});
			} else {
				UIHelper.toastMessage(this, "没有网络");
			}
		}
	}
}
