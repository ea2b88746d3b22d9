/*
 * Runs the subject center screen: a grid of features for the current subject and a sliding side
 * menu that shows login state, activated subjects and more options. onCreate fetches the
 * controllers from the context and then calls init, which binds views only when the session
 * already holds a subject; otherwise it opens the category chooser and leaves the views unbound.
 * Network work goes through the controllers, and each result comes back through a small Handler or
 * listener class that is given this activity. The session's subject and login flag drive the
 * title, the badge count and the menu's visibility. Update checks are serialized through
 * isCheckingUpdate. Expiry reminders rely on the "Time" property, a string of 5-character subject
 * codes.
 */
package com.fenvatec.ksbao.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.b;
import com.fenvatec.android_code_kjds.BuildConfig;
import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppConfig;
import com.fenvatec.ksbao.AppManager;
import com.fenvatec.ksbao.bean.ExamMode;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.bean.Subject;
import com.fenvatec.ksbao.bean.SubjectCenterInfo;
import com.fenvatec.ksbao.bean.TestKind;
import com.fenvatec.ksbao.bean.User;
import com.fenvatec.ksbao.common.DeviceHelper;
import com.fenvatec.ksbao.common.DrawableHelper;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.ExamController;
import com.fenvatec.ksbao.controller.ImageController;
import com.fenvatec.ksbao.controller.PersonalDataController;
import com.fenvatec.ksbao.controller.SubjectController;
import com.fenvatec.ksbao.controller.UpdateController;
import com.fenvatec.ksbao.controller.UserController;
import com.fenvatec.ksbao.ui.adapter.ActivateSubjectAdapter;
import com.fenvatec.ksbao.ui.adapter.SubjectCenterAdapter;
import com.fenvatec.ksbao.ui.adapter.UserMenuAdapter;
import com.fenvatec.ksbao.ui.sliding.SlidingActivity;
import com.fenvatec.ksbao.ui.sliding.SlidingMenu;
import com.fenvatec.ksbao.util.DiskCacheUtil;
import com.fenvatec.ksbao.util.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 科目中心主界面
 */
public class UISubjectCenter extends SlidingActivity implements OnClickListener {
	/**
	 * Prefixed to the title by getSubjectInfo only when the subject name does not start with three
	 * digits.
	 */
	private static String TITLE_YEAR = "2015版";
	/**
	 * Badge count of pending items: updateAlert adds one for a subject update and one for a
	 * non-empty notice list, so it ranges from 0 to 2 before onResume subtracts the session's
	 * digital count.
	 */
	private int alert = 0;
	ExamController controller;
	/**
	 * Set just before the delayed update request and cleared in both branches of its response, so
	 * a second checkUpdate cannot start another request while one is pending.
	 */
	boolean isCheckingUpdate = false;
	
	/** 系类科目适配器 */
	private ActivateSubjectAdapter activateSubjectAdapter;
	/** 侧栏更多选项适配器 */
	private UserMenuAdapter menuAdapter;

	private ImageController imageController;
	private ExamController examController;
	private PersonalDataController persDatacontroller;

	private GridView gridView;
	private ImageView imgView;
	private LinearLayout umenu_login;
	/** 头像 */
	ImageView imageViewHead;

	private RelativeLayout umenu_dlogin;
	UserController userController;
	UpdateController updateController;
	/**
	 * Shared by the random exam, auto-login and update-check flows; each flow overwrites it with
	 * its own dialog.
	 */
	ProgressDialog waitDialog;

	
	Runnable timeRunnable;

	SubjectCenterAdapter subjectCenterAdapter;
	/** 左侧滑动界面 */
	private ListView lvMenu;
	ListView lvSubject;
	/** 侧栏文本 */
	TextView userMenu_tvChange, userMenu_tvNotOpen, userMenu_tvNickName;

	/** 提示 */
	private int prompt = 0;

	private boolean update = false;

	/**
	 * Share service that initialUM and every add*Platform method register their content on.
	 */
	final UMSocialService mController = UMServiceFactory.a("com.umeng.share",
			RequestType.SOCIAL);
	private SubjectController subjectController;
	/** 判断是否是第一付款 */
	String dir_pay = "";
	/**
	 * The content and behind views must be set before init, because init looks up views in both
	 * layouts; the controllers must be fetched first, because init already calls userController.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_subject_center);// 设置内容主页
		setBehindContentView(R.layout.ui_user_menu);
		imageController = getContext().getComponent(ImageController.class);
		examController = getContext().getComponent(ExamController.class);
		userController = getContext().getComponent(UserController.class);
		updateController = getContext().getComponent(UpdateController.class);
		subjectController = getContext().getComponent(SubjectController.class);
		persDatacontroller = getContext().getComponent(PersonalDataController.class);
		
		init();
		//获取免费科目信息
		if (getSubject() != null) {
			// Free-subject info only makes sense once a subject is chosen, so it is skipped on the
			// path where init opened the category chooser.
			getFreeInfo();
		}

		// 判断是不是第一登录
		if ((getContext().getProperty("tutorial") + "").equals("null")
				|| (getContext().getProperty("tutorial") + "").equals("")) {
			// 跳转到第一登录教程页面
			Intent intent = new Intent(UISubjectCenter.this,
					UITutorial.class);
			intent.putExtra("tutorial", "subject");
			// Request code 1000 is handled in onActivityResult, which runs checkUpdate and
			// getFreeInfo after the tutorial returns, since onCreate cannot wait for it.
			startActivityForResult(intent, 1000);
		}
	}
	/**
	 * 获取科目信息
	 */
	public void subjectInfo(){
			subjectController.getSubjectInfo(new SubjectTitleHandler(this));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The "fromNew" extra brings back the main content instead of the side menu when the
		// screen is reached again.
		if (getIntent().getBooleanExtra("fromNew", false)) {
			showContent();
		}
		// The controllers are fetched again on restart, so the fields match whatever components
		// the context holds now.
		imageController = getContext().getComponent(ImageController.class);
		examController = getContext().getComponent(ExamController.class);
		userController = getContext().getComponent(UserController.class);
		updateController = getContext().getComponent(UpdateController.class);
		subjectController = getContext().getComponent(SubjectController.class);
		persDatacontroller = getContext().getComponent(PersonalDataController.class);
		// A null umenu_dlogin means init took the no-subject branch and never bound the views; now
		// that a subject may have been chosen, init runs again before updateUMenu touches those
		// views.
		if (umenu_dlogin == null) {
			init();
		}
		updateUMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();
		changeTitle();
		updateAlert();

		if (!(getContext().getSession().getDigital() + "").equals("null")
				|| !(getContext().getSession().getDigital() + "").equals("")) {
			// The session's digital count is subtracted from the badge, and the badge is refreshed
			// only when the result is not negative; for example alert 2 and digital 1 show 1,
			// while digital 3 leaves the badge as updateAlert set it.
			int tt = getContext().getSession().getDigital();
			alert = alert - tt;
			if (alert >= 0) {
				setNewInfo(alert);
			}
		}

		if (!(getContext().getProperty("tutorial") + "").equals("null")
				&& !(getContext().getProperty("tutorial") + "").equals("")) {
			// Once the first-run tutorial is done, a missing "tutorial_update" triggers a notice
			// fetch.
			if ((getContext().getProperty("tutorial_update") + "").equals("")
					|| (getContext().getProperty("tutorial_update") + "")
							.equals("null")) {
				userController.getNotice(getContext(), new NoticeCheckHandler(this));
			}
			if ((getContext().getProperty("tutorial_update") + "")
					.equals("true")) {
				// A value of "true" runs one silent update check and is then flipped to "false",
				// so the check happens on a single resume only.
				checkUpdate(false);
				getContext().setProperty("tutorial_update", "false");
			}
		}
	}

	/** 初始化 */
	private void init() {
		// 默认gprs关闭
		getContext().setProperty("gprs_on", "false");

		Subject sub = getSubject();

		// Without a subject nothing else in init runs, so the views stay unbound; onRestart
		// detects this through umenu_dlogin.
		if (sub == null) {
			this.startActivity(new Intent(this, UISubjectCategory.class));
		} else {
			// Stores the current session in the disk cache with Integer.MAX_VALUE as the last
			// argument.
			DiskCacheUtil.writeCache(getContext(), "session", getContext()
					.getSession(), true, Integer.MAX_VALUE);
			// 首次进入
			if (getSubject() != null && getSubject().getNoticeList().isEmpty()) {

				// Notices are fetched only when the subject has none yet; updateAlert counts a
				// non-empty list toward the badge.
				userController.getNotice(getContext(), new TutorialNoticeHandler(this));
			}

			// View lookup has to come first, because the menu listener, the sliding menu setup and
			// initData all use the fields it fills.
			initFindById();

			// 初始化umenu收绑定监听器
			initUMenuListener();
			// 初始化侧栏
			initSlidingMenu();
			// 初始化栏目外观
			initData();

			// 自动登录
			if (getContext().containsProperty("auto_login")
					&& getContext().getProperty("auto_login").equals("true")) {
				// A User passed in the "msg" extra (a login opened from a notification) takes
				// priority over the user stored in the session.
				User user = getContext().getSession().getUser();
				User msg = (User) getIntent().getSerializableExtra("msg");
				// 如果是新通知登录
				if (msg != null) {
					autoLogin(msg);
				} else {
					autoLogin(user);
				}
			}
			// 修改标题
			changeTitle();
			// 检查更新
			checkUpdate(false);

		}
	}

	/**
	 * Returns null until a subject has been selected; several callers check for that and others
	 * rely on init having found one.
	 */
	final Subject getSubject() {
		return getContext().getSession().getSubject();
	}

	// 第一次启动后加载 侧栏引导
	public void getSliding() {
		// Appending a null Object to a StringBuilder yields the text "null", so this test matches
		// a missing or empty "slid" property, the same as in titleBarForLeft.
		if ((getContext().getProperty("slid") + "")
				.equals(new StringBuilder().append((Object) null) + "")
				|| (getContext().getProperty("slid") + "").equals("")) {
			Intent intent = getIntent();
			intent.setClass(UISubjectCenter.this, UITutorial.class);
			intent.putExtra("tutorial", "sliding");
			getContext().setProperty("slid", "1");
		}
	}

	private void initSlidingMenu() {
		SlidingMenu sm = this.getSlidingMenu();
		// The shadow is 40 dp wide and the content stays 60 dp in view when the menu is open; both
		// are converted to pixels for this device.
		sm.setShadowWidth(DeviceHelper.dip2px(this, 40));
		sm.setBehindOffset(DeviceHelper.dip2px(this, 60));
		sm.setFadeDegree(0.35f);
		sm.setMode(0);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setTouchModeAbove(1);

		// Hands this activity to the sliding menu so the menu can refer back to it.
		sm.uiSubjectCenter(UISubjectCenter.this);
	}

	/**
	 * 返回昵称
	 */
	public void getNickName(boolean bool) {
		// The old name is cleared first so no stale text shows while NickNameHandler fetches the
		// personal data for an empty nickname.
		userMenu_tvNickName.setText("");
		if (getContext().getSession().getUser().getNickName() != null
				&& !getContext().getSession().getUser().getNickName().equals("")) {
			userMenu_tvNickName.setText(getContext().getSession().getUser()
					.getNickName());
		} else {
			persDatacontroller.getPersonalData(new NickNameHandler(this));
		}
	}

	/*
	 * 把原始的Bitmap转化为圆形Bitmap
	 */
	public static Bitmap getRoundedBitmap(Bitmap mBitmap) {
		// Draws an opaque circle on a transparent canvas the size of the source, then draws the
		// source with SRC_IN, so only pixels inside the circle survive. The radius is half the
		// height: for a 100x80 bitmap the circle is centered at (50,40) with radius 40, so columns
		// outside 10..90 become transparent.
		Bitmap mRoundCornerBitmap = Bitmap.createBitmap(mBitmap.getWidth(),
				mBitmap.getHeight(), Config.ARGB_8888);
		Canvas mCanvas = new Canvas(mRoundCornerBitmap);
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);// 设置抗锯齿
		mPaint.setFilterBitmap(true);
		mPaint.setDither(true);
		/* 原始的Bitmap区域 */
		Rect mRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		mCanvas.drawARGB(0, 0, 0, 0);
		mCanvas.drawCircle(mBitmap.getWidth() / 2, mBitmap.getHeight() / 2,
				mBitmap.getHeight() / 2, mPaint);
		// 利用PorterDuffXfermode 设置Canvas的Xfermode 来实现结果区域的交集
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// 按照原始Bitmap的原始尺寸绘制
		mCanvas.drawBitmap(mBitmap, mRect, mRect, mPaint);
		return mRoundCornerBitmap;
	}

	/** 获取头像 */
	public void loadUserFace() {
		// The default head image shows until HeadImageHandler delivers the face fetched for the
		// saved username.
		imageViewHead.setImageResource(R.drawable.center_personal_head);
		imageController.getUserFace(getContext().getProperty("username"),
				new HeadImageHandler(this));
	}

	/** 初始化 数据 */
	private void initData() {
		// The same list goes to the adapter and to the click listener, so a clicked position maps
		// to the entry that was drawn there.
		final List<SubjectCenterInfo> subjectCenterInfo = UIHelper
				.getSubjectCenterInfo(getContext());
		subjectCenterAdapter = new SubjectCenterAdapter(getContext(),
				subjectCenterInfo);
		gridView.setAdapter(subjectCenterAdapter);
		gridView.setOnItemClickListener(new ItemClickListener(this, subjectCenterInfo));
	}

	/** 初始化左侧导航监听器 */
	private void initUMenuListener() {
		// The countdown is the whole number of days from today to the "the_countown" property,
		// taken from getDate and turned into an int through its string form; an unparsable or
		// missing date gives 0.
		menuAdapter = new UserMenuAdapter(this, UIHelper.getUserMenuData(getContext()), Integer.parseInt((getDate(getContext().getProperty("the_countown")))+""));
		lvMenu.setAdapter(menuAdapter);
		UIHelper.setListViewHeightBasedOnChildren(lvMenu);

		lvMenu.setOnItemClickListener(new UserMenuItemClickListener(this));
	}

	/** 消息提示数设置（更新科目、闹钟） */
	final void updateAlert() {

		// menuAdapter is non-null only after init has bound the views for a chosen subject; before
		// that the badge is left alone.
		if (menuAdapter != null) {
			alert = 0;
			// 获取更新信息
			if (getSubject().isExistUpdate()) {
				alert += 1;
			}
			// 获取系统通知
			getContext().getSession();
			if (getSubject() != null && !getSubject().getNoticeList().isEmpty()) {
				alert += 1;
			}
			// Pushes the recomputed count (0, 1 or 2) to the title bar button.
			setNewInfo(alert);

		}
	}

	/**
	 * With hook true a wait dialog is shown while the check runs; startup and resume pass false so
	 * the check is silent. The SD card tests come first, so no database path is built and no
	 * request is made without usable storage.
	 */
	public void checkUpdate(boolean hook) {
		if (getSubject() != null && getSubject().getNoticeList().isEmpty()) {
			// Notices are fetched here too when the subject has none yet, whatever the storage
			// state turns out to be.
			userController.getNotice(getContext(), new NoticePromptHandler(this));
		}
		// 防止sd卡没有时检查更新奔溃
		if (!AppConfig.isExsitSDCard()) {
			Intent intent = new Intent();
			intent.putExtra("message", "没有读取到题库，请插入SD卡");
			intent.setClass(UISubjectCenter.this,
					UIMessage.class);
			startActivity(intent);
		}else if (AppConfig.getAvailaleSize() < 50) {
			Log.i(TAG, "SD卡大小："+AppConfig.getAvailaleSize());
			// 存储空间不足
			Intent intent = new Intent();
			intent.putExtra("message", "SD卡存储空间不足，请清理SD卡后使用");
			intent.setClass(UISubjectCenter.this, UIMessage.class);
			startActivity(intent);
		}else if ((AppManager.getAppManager().getActivity(UIUpdate.class) == null)
				&& !isCheckingUpdate) {
			if(hook) waitDialog = UIHelper.makeDialog(this, "获取更新信息", "请稍等……", null);
			isCheckingUpdate = true;
			// The main database lives at appDataPath + subject extra + separator + subname +
			// ".db"; for example extra "abc" and subname "x1" give "<appData>abc/x1.db". It is
			// stored on the subject before the request so checkDbFile can find it later.
			String dbPath = getContext().getAppDataPath() + getSubject().getExtra()
					+ File.separator + getSubject().getSubname() + ".db";
			getSubject().setMainDbPath(dbPath);
			// The Handler is created on the main thread, so both the delayed runnable and the
			// response run there; the request starts 2000 ms after the call.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Log.i(TAG, "开始连接网络");
					updateController.isSubjectDownload(getSubject(), new Handler() {
						
						@Override
						public void handleMessage(Message msg) {
							// The dialog is dismissed for any result; only what == 1, new data
							// found, opens UIUpdate.
							if(waitDialog != null) UIHelper.dismissWaitDialog(waitDialog);
							if(msg.what == 1) {
								isCheckingUpdate = false;
								// 发现新数据
								Intent intent = new Intent();
								intent.putExtra("type", "UIUPdate");
								intent.setClass(UISubjectCenter.this,
										UIUpdate.class);
								
								startActivity(intent);
							} else {
								isCheckingUpdate = false;
							}
						}
					});
				}
				
			}, 2000);
			
		}
		
	}

	private String convertGMTToLocale(Date date) {

		// Formats a date as year-month-day with an English locale.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
				Locale.ENGLISH);
		return formatter.format(date);
	}

	/**
	 * 剩余天数
	 **/

	private long getDate(String time) {

		// Both dates are parsed back at midnight with the same pattern, so the difference divided
		// by 3600, 1000 and 24 is a whole number of days: a target ten days ahead gives 10, a past
		// date gives a negative number.
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd");
		String timeStr = myFmt.format(new java.util.Date());
		long day = 0;

		try {
			day = (myFmt.parse(time).getTime() - myFmt.parse(timeStr).getTime())
					/ 3600 / 1000 / 24;

		} catch (Exception e) {
			System.out.println(e + " ");
		}
		return day;
	}

	/** 验证数据库是否存在 */
	final boolean checkDbFile() {
		// Returns true only when the SD card is present, a database path is set, the file exists
		// and subjectController.checkDbFile agrees. Each other case shows a message or starts a
		// visible update check (checkUpdate(true)) and returns false.
		boolean result = false;
		if (!AppConfig.isExsitSDCard()) {
			Intent intent = new Intent();
			intent.putExtra("message", "没有读取到题库，请插入SD卡");
			intent.setClass(UISubjectCenter.this,
					UIMessage.class);
			startActivity(intent);
		} else {
			String dbPath = getSubject().getMainDbPath();
			if (StringUtils.isEmpty(dbPath)) {
				checkUpdate(true);
			} else {
				File file = new File(dbPath);
				if (file.exists()) {
					boolean flag = subjectController.checkDbFile();
					if (flag)
						result = true;
					else {
						UIHelper.toastMessage(this,
								"数据库文件不可用，请重新更新下载");
						checkUpdate(true);
					}
				} else {
					checkUpdate(true);
				}
			}
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 更换科目回撤 */
		if (requestCode == 50) {
			initUMenuListener();
		}
		if (requestCode == 1000) {
			checkUpdate(false);
			getFreeInfo();
		}
		String code = "";
		// After a successful top-up (result code 10 with "pay_ok"), login is retried. Each pass
		// calls login while the session still reports logged out and the first pass that sees a
		// login stops the loop; the loop has at most three passes and does not wait for the
		// asynchronous login results.
		if (resultCode == 10) {
			code = data != null ? data.getStringExtra("Recharge_code") : "";
			if ("pay_ok".equals(code)) {

				User userInfo = getContext().getSession().getUser();
				for (int i = 0; i < 3; i++) {
					if (!getContext().getSession().isLogin()) {
						userController.login(userInfo, new Handler());
					} else {
						if (i > 2) {
							UIHelper.toastMessage(getContext(), "登录失败，请重新登录!");
						}
						break;
					}
				}

			}
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The "dir_pay" value is read later by updateUMenu; it is null when the new intent has no
		// such extra.
		dir_pay = intent.getStringExtra("dir_pay");
	}

	/** 随机考 */
	protected void randomExam() {
		// A random exercise paper uses id -1 and the random-test kind; 20 questions are requested,
		// and RandomExamHandler receives the paper to fill and open.
		final ExamPaper randomPaper = new ExamPaper();
		randomPaper.setMode(ExamMode.Exercise);
		// 随机试题
		randomPaper.setTestKind(TestKind.RandomTest.getValue());
		randomPaper.setId(-1);
		waitDialog = UIHelper.showWaitDialog(this, null);
		examController.getRandomTests(randomPaper, 20, new RandomExamHandler(this, randomPaper));
	}

	/** 初始化控件 */
	private void initFindById() {
		// 头像id
		imgView = (ImageView) findViewById(R.id.imageView_head2);
		// 点击选择头像
		imageViewHead = (ImageView) findViewById(R.id.imageView_head);
		// 收起按钮
		userMenu_tvChange = (TextView) findViewById(R.id.userMenu_tvChange);
		userMenu_tvChange.setBackgroundResource(R.drawable.bg_menu);
		// 尚未开通
		userMenu_tvNotOpen = (TextView) findViewById(R.id.userMenu_tvNotOpen);
		// 侧边栏科目选项
		lvSubject = (ListView) findViewById(R.id.userMenu_lvSubject);
		// 侧边栏更多选项
		lvMenu = (ListView) findViewById(R.id.userMenu_lvMore);
		// 科目中心功能选项
		gridView = (GridView) findViewById(R.id.gridview);
		// 登录
		umenu_login = (LinearLayout) findViewById(R.id.umenu_login);
		// 未登录
		umenu_dlogin = (RelativeLayout) findViewById(R.id.umenu_dlogin);
		// 用户名
		userMenu_tvNickName = (TextView) findViewById(R.id.userMenu_tvUserName);

		// 收绑定事件
		umenu_login.setOnClickListener(this);
		userMenu_tvChange.setTag("点击收起");
		// 点击切换头像、登陆
		imgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The head image opens the personal center only for a logged-in user; otherwise
				// the tap does nothing.
				if (getContext().getSession().isLogin()) {
					Intent intent = new Intent(UISubjectCenter.this,
							UIPersonalCenter.class);
					startActivityForResult(intent, 1);
				}
			}
		});
		// 点击切换到头像，登录页面
		umenu_dlogin.setOnClickListener(new UserHeaderClickListener(this));
	}

	/**
	 * 封装系列科目适配
	 */
	final void createList(final List<Map<String, Object>> data2) {

		// The adapter is given the current subname so it can mark the active subject in the list.
		String subname = getContext().getSession().getSubject().getSubname();
		activateSubjectAdapter = new ActivateSubjectAdapter(
				UISubjectCenter.this, data2, subname);
		lvSubject.setAdapter(activateSubjectAdapter);
		// prompt counts calls, so the expiry search below runs only on the first call in this
		// activity's life.
		prompt += 1;
		if (prompt == 1)
			try {
				// Looks for the entry whose "Value" equals the current subname and checks its
				// "Time" for expiry. Any exception in the search is dropped and the menu continues
				// without a prompt.
				for (int i = 0; i <= data2.size(); i++) {
					if (data2.get(i).get("Value").equals(subname)) {
						dueDate(data2.get(i).get("Time").toString());
						break;
					}
				}
			} catch (Exception e) {
			}
		UIHelper.setListViewHeightBasedOnChildren(lvSubject);
		lvSubject.setOnItemClickListener(new SubjectItemClickListener(this, data2));
	}

	/**
	 * 使用期
	 * 
	 * @param date1
	 */
	private void dueDate(String date1) {
		// time4 is the "Time" property, a run of 5-character subject codes; time1, the current
		// subname, is the code looked up in it.
		String time4 = getContext().getProperty("Time");
		String time = getContext().getSession().getSubject()
				.getName();
		String time1 = getContext().getSession().getSubject()
				.getSubname();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = sDateFormat.format(new java.util.Date());

		System.out.println("到期时间" + date1);
		System.out.println("剩余天数" + StringUtils.determineDate(date, date1));
		try {
			// A negative StringUtils.determineDate result removes the subject's code from "Time".
			// A result from 0 to 7 prompts only if the code is not already there.
			if (StringUtils.determineDate(date, date1) < 0) {
				try {
					eliminate(time1, time4);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (StringUtils.determineDate(date, date1) <= 7
					&& StringUtils.determineDate(date, date1) >= 0&&bSubstring(time1, time4) != true) {
				Prompt(time, date1);

			}
		} catch (Exception e) {
			// If any step above throws, the 0 to 7 window is checked again without the code lookup
			// and the prompt may still show.
			if (StringUtils.determineDate(date, date1) <= 7
					&& StringUtils.determineDate(date, date1) >= 0) {
				Prompt(time, date1);
			}
			e.printStackTrace();
		}
	}

	/**
	 * 显示记住当前专业对话框
	 * 
	 */
	final void showRembSubject(final Subject library) {
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(20, 8, 20, 8);
		TextView tv = new TextView(this);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv.setTextColor(Color.WHITE);
		tv.setText("您确定选择“" + library.getName() + "”吗？");
		// "Remember choice" starts checked; SubjectChooseConfirmListener gets the library and this
		// box so it can read the choice when confirmed.
		final CheckBox cb = new CheckBox(this);
		cb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		cb.setTextColor(Color.WHITE);
		cb.setChecked(true);
		cb.setText("记住选择");
		ll.addView(tv);
		ll.addView(cb);

		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择");
		builder.setView(ll);

		builder.setPositiveButton(R.string.sure, new SubjectChooseConfirmListener(this, library, cb));
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	private void Prompt(String subjectName, String date) {
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(20, 8, 20, 8);
		TextView tv = new TextView(this);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv.setTextColor(Color.WHITE);
		tv.setText("考试宝典提示您\n" + "您的 " + subjectName + " 将于 " + date + "到期，请尽快续费");
		// "Do not remind again" starts checked; both buttons receive the box so either one can act
		// on its state.
		final CheckBox cb = new CheckBox(this);
		cb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		cb.setTextColor(Color.WHITE);
		cb.setChecked(true);
		cb.setText("不再提示");
		ll.addView(tv);
		ll.addView(cb);

		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setView(ll);

		builder.setPositiveButton("立即充值", new ExpiryTopUpListener(this, cb));
		builder.setNegativeButton(R.string.cancel, new ExpiryPromptCancelListener(this, cb));
		builder.show();
	}

	final void toSubjectCenter(Subject library) {
		// The cache is cleared and the subject swapped before the adapter, title, menu and update
		// check run, since each of them reads the session subject. Marking existUpdate makes
		// updateAlert count one pending update.
		getContext().clearAllCache(false);
		library.setExistUpdate(true);
		getContext().getSession().setSubject(library);

		activateSubjectAdapter.setCurrentSubject(library.getSubname());
		changeTitle();
		updateUMenu();
		checkUpdate(false);
		//获取免费科目信息
		getFreeInfo();
	}

	/** 获取科目信息 */
	public void changeTitle() {
		getSubjectInfo();
	}

	/** 科目信息 */
	public void getSubjectInfo() {
		if (getSubject() == null) {// 还没有选择科目
			return;
		}
		// 科目名称前3位为数字时不加年份前缀
		if (getSubject().getName().length() >= 3
				&& TextUtils.isDigitsOnly(getSubject().getName().substring(0, 3))) {
			setTitle(getString(R.string.subject_name, getSubject().getName(),
					getContext().getAppVersionName()));
		} else {
			setTitle(TITLE_YEAR
					+ getString(R.string.subject_name, getSubject().getName(),
							getContext().getAppVersionName()));
		}

		// A logged-in user sees the subject's own title plus the app version; when it is empty,
		// TitleHandler fetches it.
		if (getSubject() != null && getContext().getSession().isLogin()) {
			if (!StringUtils.isEmpty(getSubject().getTitle())) {
				setTitle(getSubject().getTitle()
						+ getContext().getAppVersionName());
			} else {
				subjectController.getSubjectInfo(new TitleHandler(this));

			}
		}
	}
	
	/**获取免费科目信息*/
	private void getFreeInfo(){
		subjectController.getFreeSubject(new FreeSubjectHandler(this));
	}

	public void logout() {
		// auto_login is switched off so the next init does not log the user back in; the menu
		// swaps to the logged-out block before the controller logs out.
		umenu_login.setVisibility(View.VISIBLE);
		umenu_dlogin.setVisibility(View.GONE);
		getContext().setProperty("auto_login", "false");
		userController.logout();
	};

	@Override
	public void setDefaultTitleBar() {
		// Centers the title and resets the badge to zero.
		super.setDefaultTitleBar();
		getTitleView().setGravity(Gravity.CENTER);
		setNewInfo(0);
	}

	

	/** 设置更新和系统通知的数量 */
	public void setNewInfo(int msgCount) {
		// The left title button becomes the menu icon, with a count mark drawn in when msgCount is
		// not zero. The icon is a 32 dp square, and the left padding is a third of its pixel size:
		// if dip2px gives 64, the padding is 21.
		Button b = getLeftButton();

		getRightButton().setVisibility(View.GONE);
		b.setVisibility(View.VISIBLE);
		b.setText("");
		b.setBackgroundResource(R.color.transparent);
		Drawable d;
		if (msgCount != 0) {
			d = DrawableHelper.makeUIconMark(getContext(), R.drawable.more_btn,
					msgCount);

		} else {
			d = getResources().getDrawable(R.drawable.more_btn);

		}

		int size = DeviceHelper.dip2px(getContext(), 32);
		d.setBounds(0, 0, size, size);
		b.setCompoundDrawables(d, null, null, null);
		b.setPadding(size / 3, 0, 0, 0);

	}

	@Override
	public void titleBarForLeft(View v) {

		// The menu toggles first. On the first use the sliding tutorial opens through this
		// activity's own intent with its class changed, so that intent and its extras are altered.
		// "slid" is then set to "1" so the tutorial shows only once.
		this.toggle();

		// 第一次启动后加载 侧栏引导
		if ((getContext().getProperty("slid") + "")
				.equals(new StringBuilder().append((Object) null) + "")
				|| (getContext().getProperty("slid") + "").equals("")) {
			Intent intent = getIntent();
			intent.setClass(UISubjectCenter.this, UITutorial.class);
			intent.putExtra("tutorial", "sliding");
			startActivity(intent);
			getContext().setProperty("slid", "1");

		}
	}

	/** 监听back键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press while the menu is closed opens the exit dialog and returns
		// false. Every other key event, including back while the menu is open, returns true
		// without calling super.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& !this.getSlidingMenu().isMenuShowing()) {
			result = false;
			UIHelper.appExitDialog(UISubjectCenter.this);
		}
		return result;
	}

	/** 设置登录基本资料 */
	private void setLoginInfo(User user) {
		// The user and login flag go into the session before getActiveSubject, which does nothing
		// unless the session is logged in.
		getContext().getSession().setUser(user);
		getContext().getSession().setLogin(true);
		getActiveSubject();

		changeTitle();
		updateUMenu();

	}

	/** 自动登录 */
	private void autoLogin(User userInfo) {
		// The wait dialog is made before the login call; AutoLoginHandler receives this activity.
		waitDialog = UIHelper.makeDialog(this, "请稍等", "正在登录中……", null);
		userController.login(userInfo, new AutoLoginHandler(this));
	}

	/** 更新侧边栏 */
	final void updateUMenu() {
		// Logged in: load the face, show the user block and the nickname, and re-mark the current
		// subject in the list when its adapter exists.
		if (getContext().getSession().isLogin()) {
			loadUserFace();

			umenu_login.setVisibility(View.GONE);
			umenu_dlogin.setVisibility(View.VISIBLE);
			imageViewHead.setVisibility(View.VISIBLE);
			imgView.setVisibility(View.VISIBLE);
			getNickName(true);
			// 侧滑上变色（注）
			if (activateSubjectAdapter != null) {
				activateSubjectAdapter.setCurrentSubject(getSubject().getSubname());
			}
			if (dir_pay!=null) {
				// A "dir_pay_ok" value from onNewIntent triggers the same bounded login retry as a
				// top-up result, and the extra is then removed from the activity's intent.
				if(dir_pay.equals("dir_pay_ok")){
					for (int i = 0; i < 3; i++) {
						if (!getContext().getSession().isLogin()) {
							userController.login(getContext().getSession()
									.getUser(), new Handler());
						} else {
							if (i > 2) {
								UIHelper.toastMessage(getContext(),
										"登录失败，请重新登录!");
							}
							break;
						}
					}
				}
				getIntent().removeExtra("dir_pay");
			}
		} else {
			// Logged out: only the login block stays visible; the subject list, both head images
			// and the two menu labels are hidden.
			umenu_dlogin.setVisibility(View.GONE);
			umenu_login.setVisibility(View.VISIBLE);

			lvSubject.setVisibility(View.GONE);
			imageViewHead.setVisibility(View.GONE);

			imgView.setVisibility(View.GONE);

			userMenu_tvChange.setVisibility(View.GONE);
			userMenu_tvNotOpen.setVisibility(View.GONE);

		}
	}

	/** 获取激活的科目 */
	public void getActiveSubject() {
		// 获取入科目激活科目
		if (getContext().getSession().isLogin()) {
			// Activated subjects are fetched only for a logged-in session; ListLoadHandler
			// receives the result.
			subjectController.getDredge(new ListLoadHandler(this));

		}
	}

	/**
	 * 判断科目编号是否在每5位一组的字符串中
	 * 
	 * 
	 */
	public static Boolean bSubstring(String subJect, String Time)
			throws Exception {
		// Compares each 5-character slice of Time with subJect, stepping by 5: for Time
		// "AAAAABBBBB" and subJect "BBBBB", the slice at 5 matches and the result is true. Only
		// exact 5-character codes can match, and callers catch any exception it throws.
		Boolean bou = false;
		for (int i = 0; i <= Time.length(); i += 5) {
			if (Time.subSequence(i, i + 5).equals(subJect)) {
				bou = true;
				break;
			} else {

				System.out.println("数量" + Time);

				System.out.println("数量" + Time.subSequence(i, i + 5));
			}
		}
		return bou;
	}

	/**
	 * 从Time属性中剔除到期的科目编号
	 * 
	 * 
	 */
	public void eliminate(String subject1, String time2) throws Exception {
		// Removes the first 5-character slice equal to subject1 and saves the rest as "Time":
		// "AAAAABBBBBCCCCC" without "BBBBB" becomes "AAAAACCCCC". Only one occurrence is removed
		// per call.
		for (int i = 0; i <= time2.length(); i += 5) {
			if (time2.subSequence(i, i + 5).equals(subject1)) {

				String time3 = time2.substring(0, i).toString()
						+ time2.substring(i + 5, time2.length()).toString();

				getContext().setProperty("Time", time3);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the login block is registered with this listener, so it is the only case.
		switch (v.getId()) {
		case R.id.umenu_login:
			this.startActivity(new Intent(this, UILogin.class));
			break;
		}

	}

	/** 显示更新数据包对话框 */
	public void showUpdateDialog() {
		// The dialog cannot be cancelled, so it stays up until closeUpdateDialog closes it.
		waitDialog = UIHelper.makeDialog(this, "更新数据包", "正在处理，请等待……", null);
		waitDialog.setCancelable(false);
		waitDialog.show();
	}

	/** 更新关闭对话框 */
	public void closeUpdateDialog() {
		// The close is sent to handler as message 10000 rather than done on the dialog directly,
		// so the caller's thread does not touch the dialog.
		final Message msg = Message.obtain();
		msg.what = 10000;
		handler.sendMessage(msg);
	}

	/**
	 * Created as the activity is constructed, so closeUpdateDialog can use it at any time.
	 */
	private Handler handler = new UpdateDialogCloseHandler(this);

	View.OnClickListener subjectListToggleListener = new SubjectListToggleListener(this);

	/** 提示完善信息 */
	public void dialogPerfectInfor() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(UISubjectCenter.this);
		alertDialog.setMessage(R.string.regeist_pass_after);
		alertDialog.setTitle(R.string.alert_title);
		alertDialog.setPositiveButton(R.string.set_now,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the personal data screen in "create" mode with request code 99;
						// the negative button only closes the dialog.
						startActivityForResult(new Intent(UISubjectCenter.this,
								UIPersonalData.class).putExtra("flag", "create"), 99);
					}
				});
		alertDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		alertDialog.create().show();
	} 
	
	
	
	
	/**
	 * Repeats init's view binding, menu setup and auto-login, but not initData, the session cache
	 * write, changeTitle or checkUpdate. The message argument is not used, which is why the extra
	 * User is named msg1.
	 */
	Handler reloginHandler = new Handler() {
		public void handleMessage(final Message msg) {
			// 首次进入
			if (getSubject() != null && getSubject().getNoticeList().isEmpty()) {

				userController.getNotice(getContext(), new TutorialNoticeHandler(UISubjectCenter.this));
			}

			initFindById();

			// 初始化umenu收绑定监听器
			initUMenuListener();
			// 初始化侧栏
			initSlidingMenu();

			// 自动登录
			if (getContext().containsProperty("auto_login")
					&& getContext().getProperty("auto_login").equals("true")) {
				User user = getContext().getSession().getUser();
				User msg1 = (User) getIntent().getSerializableExtra("msg");
				// 如果是新通知登录
				if (msg1 != null) {
					autoLogin(msg1);
				} else {
					autoLogin(user);
				}
			}

		}
	};
	
	/**
	 * 初始化友盟分享
	 */
	final void initialUM() {
		
		// Every platform's content is passed to mController before the final call with this
		// activity. addEmailPlatform runs while the argument list is built, so the mail content is
		// registered before that config call receives its result.
		SocializeConfig config = mController.a();

		// 隐藏几个不需要的分享图标
		config.c(SHARE_MEDIA.RENREN,SHARE_MEDIA.SMS, SHARE_MEDIA.DOUBAN);
		
		config.b(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.TENCENT,
				SHARE_MEDIA.SINA, addEmailPlatform());
		addQQPlatform();
		addQzonePlatform();
		addTencentWbPlatform();
		addSinaPlatform();
		addWXPlatform();
		addWXCirclePlatform();
		mController.a(this, false);
	}

	/**
	 * Each platform method shares one title, text and image resource for its content and then
	 * passes it to mController.
	 */
	private void addQQPlatform() {
		// 添加QQ支持
		mController.a().a(this, "YOUR_QQ_APP_ID", null, null);
		// 设置分享内容
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.a("考试必备攻略 仅需一步助您轻松拿高分");
		qqShareContent.e("考试复习难 你还没用考试宝典吗？手机版考试宝典，只需手指轻轻一点 天下考试秘笈尽为己用。http://app.exam-helper.example/");
		qqShareContent.a(new UMImage(UISubjectCenter.this, R.drawable.icon));
		qqShareContent.b("http://app.exam-helper.example/");
		
		mController.a(qqShareContent);
	}

	private void addQzonePlatform() {
		mController.a().d(
				new b(UISubjectCenter.this));
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.a("考试必备攻略 仅需一步助您轻松拿高分");
		qzone.e("考试复习难 你还没用考试宝典吗？手机版考试宝典，只需手指轻轻一点 天下考试秘笈尽为己用。http://app.exam-helper.example/");
		qzone.a(new UMImage(UISubjectCenter.this, R.drawable.share_icon));
		qzone.b("http://app.exam-helper.example/");
		mController.a(qzone);
	}
	private void addWXPlatform() {
		// The WX methods set the share text and image on mController directly instead of using a
		// content object, and both pass the same values.
		mController.a().a(UISubjectCenter.this, "YOUR_WX_APP_ID", "http://app.exam-helper.example/")
				.c("考试必备攻略 仅需一步助您轻松拿高分");
		

		mController.a("考试复习难 你还没用考试宝典吗？手机版考试宝典，只需手指轻轻一点 天下考试秘笈尽为己用。http://app.exam-helper.example/");
		mController.a((UMediaObject) new UMImage(UISubjectCenter.this,R.drawable.icon));
	}
	public void addWXCirclePlatform() {
		mController.a().b(UISubjectCenter.this, "YOUR_WX_APP_ID", "http://app.exam-helper.example/")
				.d("考试必备攻略 仅需一步助您轻松拿高分");
		
		mController.a("考试复习难 你还没用考试宝典吗？手机版考试宝典，只需手指轻轻一点 天下考试秘笈尽为己用。http://app.exam-helper.example/");
		mController.a((UMediaObject) new UMImage(UISubjectCenter.this,R.drawable.icon));
		
	}
	public void addTencentWbPlatform(){
		
		TencentWbShareContent tencent=new TencentWbShareContent();
		tencent.e("考试复习难 你还没用考试宝典吗？手机版考试宝典，只需手指轻轻一点 天下考试秘笈尽为己用。http://app.exam-helper.example/");
		tencent.a(new UMImage(UISubjectCenter.this, R.drawable.share_icon));
		mController.a(tencent);
	}
	public void addSinaPlatform(){
		SinaShareContent sina = new SinaShareContent();
		sina.e("考试复习难 你还没用考试宝典吗？手机版考试宝典，只需手指轻轻一点 天下考试秘笈尽为己用。http://app.exam-helper.example/");
		sina.a(new UMImage(UISubjectCenter.this, R.drawable.share_icon));
		mController.a(sina);
	}
	/**
	 * Registers the mail content and returns the email media so initialUM can put it in its
	 * platform list in the same call.
	 */
	public SHARE_MEDIA addEmailPlatform(){
		
		MailShareContent mail = new MailShareContent();
		mail.e("考试复习难 你还没用考试宝典吗？手机版考试宝典，只需手指轻轻一点 天下考试秘笈尽为己用。http://app.exam-helper.example/");
		mail.a(new UMImage(UISubjectCenter.this, R.drawable.share_icon));
		mController.a(mail);
		return SHARE_MEDIA.EMAIL;
		
	}

}
