/*
 * Hosts a web-based subject page inside a native activity and links the page to native features
 * through JavaScript bridges. onCreate builds a start URL from the session user, a password value
 * taken from stored properties and the app version, then goToWeb sets up the WebView and registers
 * four bridge objects. Pages use those bridges to switch to native subject screens, start WeChat
 * login, play a video or begin a WeChat payment. The payment path shares the orderInfo,
 * packageParams, req, handler and appSignHandler fields: parameters are built, signed through
 * GetWXDataController, wrapped in a PayReq, signed again and only then sent. The back and menu
 * keys save the USERNAME and USERPWD cookies into properties before showing the exit dialog.
 */
package com.fenvatec.ksbao.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.stat.StatService;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.c;
import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.bean.OrderInfo;
import com.fenvatec.ksbao.bean.User;
import com.fenvatec.ksbao.common.Constant;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.ActivationController;
import com.fenvatec.ksbao.controller.GetWXDataController;
import com.fenvatec.ksbao.core.Session;
import com.fenvatec.ksbao.ui.extend.BaseFragmentActivity;
import com.fenvatec.ksbao.ui.widget.ActionSheet;
import com.fenvatec.ksbao.util.MD5;
import com.fenvatec.ksbao.util.WxPayUtil;

import java.io.StringReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Implements the ActionSheet listener so that presses on the menu sheet's buttons arrive in
 * onOtherButtonClick by index.
 */
@SuppressLint({ "JavascriptInterface", "DefaultLocale" })
public class UINewKsbaoSub extends BaseFragmentActivity implements
		ActionSheet.ActionSheetListener {
	private User user;
	private ActionSheet actionSheet;
	// Receives the result of signing the order package; genProductArgs assigns it before
	// genPackageSign runs, so the reply always has a target.
	private Handler handler = null;
	List<Map<String, Object>> listSelectPay = new ArrayList<Map<String, Object>>();
	ProgressDialog waitDialog;
	String dayType;
	// Filled by paseJson or passed into getOrderFormNum, then read by genProductArgs for the body,
	// trade number and price, and by sendPayReq.
	OrderInfo orderInfo;
	private Map<String, String> resultunifiedorder;
	LinkedList<NameValuePair> packageParams;
	private GetWXDataController getWXDataController;
	private ActivationController controller;
	// Receives the price list that getMoneyList asks the controller for.
	private Handler moneyListHandler = new MoneyListHandler(this);
	String productArgs = "";
	String WXSign = "";
	private int number;
	IWXAPI api;
	// Static, so it keeps the last address that getHostip found; the Wi-Fi branch returns this
	// value.
	private static String hostip;
	private Handler appSignHandler;
	// Kept as a field because its sign is filled in later by appSignHandler, after sendPayReq has
	// returned.
	PayReq req;
	private long[] mHits = new long[2];
	// Base address for every page comparison in onKeyDown and for the login callback page in
	// onNewIntent.
	private String url = "https://app.example/";
	// Start URL including its query; onKeyDown treats it as a root page, so Back there exits
	// instead of going back in history.
	private String realUrl = url;
	private WebView webView;
	// Raw cookie header for url; getCookieByName splits it, so it must be set and non-null before
	// any call to that method.
	private String urlCookieString = null;
	ProgressDialog dialog = null;
	Context context;
	private PopupWindow pop;
	String shareTempUrl = "";
	private CookieManager cookieManager = null;
	// Consumes only the first press of the search key, so a dialog using this listener ignores
	// that key.
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
		}
	};

	@Override
	@SuppressLint("DefaultLocale")
	protected void onCreate(final Bundle savedInstanceState) {
		// The controllers are fetched before super.onCreate, so they are ready before any page can
		// call a bridge.
		getWXDataController = getContext().getComponent(
				GetWXDataController.class);
		controller = getContext().getComponent(
				ActivationController.class);

		customTitleSupported = false;
		// A window feature has to be requested before setContentView, so this line stays above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_new_ksbao_sub);
		com.umeng.b.a.a().a(this);
		StatService.trackCustomEvent(UINewKsbaoSub.this, "onCreate", "");
		api = WXAPIFactory.createWXAPI(UINewKsbaoSub.this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		try {
			// FLAG_NEEDS_MENU_KEY is read by reflection so the same code runs on platform versions
			// that lack the field.
			getWindow()
					.addFlags(
							WindowManager.LayoutParams.class.getField(
									"FLAG_NEEDS_MENU_KEY").getInt(null));
		} catch (NoSuchFieldException e) {
			// Ignore since this field won't exist in most versions of Android
		} catch (IllegalAccessException e) {
			Log.w("menu.example",
					"Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()",
					e);
		}
		context = this;
		cookieManager = CookieManager.getInstance();
		user = getContext().getSession().getUser();
		if (user == null) {
			// Falls back to the User passed in the "msgobj" extra when the session has none.
			user = (User) getIntent().getSerializableExtra("msgobj");
		}
		String appename = getIntent().getStringExtra("appename");
		String pwd = "";
		// 密码含%时取%之前的部分，否则取MD5小写
		if (getContext().getProperty("password") != null
				&& !getContext().getProperty("password").equals("")) {
			pwd = getContext().getProperty("password");
		}
		// Example: a stored value "ab%cd" becomes "ab", and a stored "ab" becomes the lowercase
		// MD5 hex of "ab".
		if (pwd.indexOf("%") <= -1) {
			pwd = MD5.getMessageDigest(pwd.toString().getBytes())
					.toLowerCase();
		} else {
			pwd = pwd.split("%")[0];
		}
		String username = null;
		if (user !=null) {
			username = user.getUsername();
		}
		Toast.makeText(getApplicationContext(),
				getAppVersion() + "",
				Toast.LENGTH_SHORT).show();
		// Parameters are joined with "&&". When no user is found, the text "null" is sent as the
		// username.
		realUrl = url + "?username=" + username + "&&password=" + pwd
				+ "&&appename=" + appename + "&&clientType=android"
				+ "&&androidVersion=" + getAppVersion() + "&&ac=9013";
		Log.e("url", url);
		goToWeb(realUrl);
	}

	// Reads the "upgrade_mode" online parameter, a list separated by ";". If any entry equals the
	// app version plus "f" (version 2.1 matches "2.1f"), it registers empty button and download
	// listeners and stops. Otherwise it only sets the first option.
	private void update() {
		c.c(false);
		String mUpgradeMode = com.umeng.b.a.a().a(this,
				"upgrade_mode");
		if (!TextUtils.isEmpty(mUpgradeMode)) {

			String[] versions = mUpgradeMode.split(";");
			c.c(false);
			c.c(this);
			c.b(this);
			for (String version : versions) {
				if (version.equals(getAppVersion() + "f")) {
					c.a(new UmengDialogButtonListener() {

						@Override
						public void onClick(int status) {
						}
					});
					c.a(new UmengDownloadListener() {

						@Override
						public void OnDownloadStart() {
						}

						@Override
						public void OnDownloadEnd(int result) {
						}
					});
					return;
				}
			}

		}
	}

	// Returns the versionName of this app's own package. onCreate puts it in a toast and in the
	// start URL.
	private String getAppVersion() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo.versionName;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "SdCardPath" })
	private void goToWeb(String addr) {
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		// Caps the application cache at 8 MB (1024 * 1024 * 8 bytes), stored in the app's cache
		// directory.
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCacheDir = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		webView.getSettings().setAppCachePath(appCacheDir);
		webView
				.getSettings()
				.setDatabasePath(
						"/data/data/"
								+ webView.getContext().getPackageName()
								+ "/databases/");
		webView.getSettings()
				.setAllowFileAccess(true);

		Log.e("url", url);
		webView.loadUrl(addr);

		// The spinner stays up until the WebChromeClient below reports progress 100.
		dialog = ProgressDialog.show(UINewKsbaoSub.this, null, "页面加载中，请稍后..");

		webView.requestFocus();
		webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportZoom(true);
		WebSettings settings = webView.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					// 网页加载完成
					if (dialog.isShowing() && dialog != null) {
						dialog.dismiss();
					}
				}
			};
		});
		// An empty WebViewClient keeps link navigation inside this WebView instead of passing it
		// to an external browser.
		webView.setWebViewClient(new WebViewClient() {
		});
		// The second argument is the global name pages call, so window.demo.clickonAndroid("true")
		// reaches DemoJavaScriptInterface.
		webView.addJavascriptInterface(new DemoJavaScriptInterface(),
				"demo");
		webView.addJavascriptInterface(new WeiXinLoginJSInterface(),
				"WXLogin");
		webView.addJavascriptInterface(new NewWXPay(), "NewWXPay");
		webView.addJavascriptInterface(new VideoDemoInterface(), "Video");
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on any of the four root pages saves the login cookies, sets auto_login to "true"
		// and shows the exit dialog. Back on any other page steps back in the WebView history.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (actionSheet != null && actionSheet.isShowing()) {
				actionSheet.dismiss();
			} else {
				if (webView.getUrl().equals(realUrl)
						|| webView.getUrl().equals(
								url + "html/default.html")
						|| webView.getUrl().equals(
								url + "html/userLogin.html")
						|| webView.getUrl().equals(
								url + "html/default_ZYHS.html")) {
					urlCookieString = cookieManager.getCookie(url);
					if (urlCookieString != null) {

						String userName = getCookieByName("USERNAME");

						String password = getCookieByName("USERPWD");

						// The session is marked logged in, and the credentials are stored, only
						// when a USERPWD cookie with a non-empty value exists.
						if (!password.equals("")) {
							getContext().getSession().setLogin(true);
							getContext().setProperty("username",
									userName);
							getContext().setProperty("password",
									password);
						}
						getContext().setProperty("auto_login", "true");
					}

					UIHelper.appExitDialog(this);
				} else {
					webView.goBack();
				}
			}
		} else {
			// Menu toggles the action sheet. Dismissing the sheet instead of stacking a second one
			// keeps actionSheet pointing at the sheet that is shown.
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				if (actionSheet != null && actionSheet.isShowing()) {
					actionSheet.dismiss();
				} else {
					showActionSheet();
				}
			}

			// On a share page (but not one whose address contains "Fshare.v.t.qq.com") any key
			// other than Back steps back one page. On the QQ login page whose address holds
			// "Fqzone_logo.png" it reloads shareTempUrl.
			if ((-1 != webView.getUrl().indexOf("service.weibo.com")
					|| -1 != webView.getUrl().indexOf("share.v.t.qq.com"))
					&& -1 == webView.getUrl().indexOf("Fshare.v.t.qq.com")) { // 返回原来页面
				webView.goBackOrForward(-1);
			} else if (-1 != webView.getUrl().indexOf("ui.ptlogin2.qq.com")) { // 返回登陆后页面
				if (-1 != webView.getUrl().indexOf("Fqzone_logo.png")) {
					webView.loadUrl(shareTempUrl);
				}
			}
		}
		// Back and Menu are always reported as handled, so the base activity never finishes on
		// them.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	// Splits the cookie header on ";" and then on "=". For "a=1; USERNAME=u1" and the name
	// "USERNAME" it returns "u1". A missing name gives "", and text after a second "=" is dropped,
	// so "X=a=b" gives "a".
	private String getCookieByName(String name) {
		String value = "";
		String[] cookies = urlCookieString.split(";");
		for (String cookie : cookies) {
			String[] pair = cookie.split("=");
			if (name.equals(pair[0].trim())) {
				value = pair.length > 1 ? pair[1] : "";
				break;
			}
		}
		return value;
	}

	// Static so that any Context can show it; the databases are cleaned only after the user
	// confirms.
	public static void clearDataDialog(final Context cont) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(cont);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setTitle("温馨提示");
		dialog.setMessage("确定清除数据");
		dialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				AppContext.getInstance().cleanDatabases(cont);
			}
		});
		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The "code" from the "weixinDataBundle" extra is passed to the login callback page in the
		// URL fragment, for example qc_callback.html#code=c1.
		Bundle bundle = intent.getBundleExtra("weixinDataBundle");
		if (bundle != null) {
			String code = (String) bundle.get("code");
			webView.loadUrl(url + "html/qc_callback.html#" + "code="
					+ code);
		}
	}

	private void showActionSheet() {
		// The theme is set before the sheet is built so that the sheet is styled with it.
		setTheme(R.style.ActionSheetStyleIOS7);
		actionSheet = ActionSheet
				.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("清除数据", "刷新界面","退出软件")
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
		case 0: {
			clearDataDialog(context);
		}
			break;
		case 1: {
			webView.reload();
		}
			break;
		case 2: {
			// Exit saves the cookie credentials in the same way as Back on a root page, then shows
			// the exit dialog.
			urlCookieString = cookieManager
					.getCookie(url);
			if (urlCookieString != null) {
				String userName = getCookieByName("USERNAME");
				String password = getCookieByName("USERPWD");
				if (!password.equals("")) {
					getContext().getSession().setLogin(true);
					getContext().setProperty(
							"username",
							userName);
					getContext().setProperty(
							"password",
							password);
				}
				getContext().setProperty("auto_login",
						"true");
			}
			UIHelper.appExitDialog(this);
		}
			break;
		default: {
			Toast.makeText(getApplicationContext(), "不存在的菜单项",
					Toast.LENGTH_SHORT).show();
		}
			break;
		}
	}


	public class DemoJavaScriptInterface {
		@JavascriptInterface
		public void clickonAndroid(String version) {
			// Only the string "true" switches screens. Without a chosen subject it opens the
			// category list; otherwise it opens the subject center with fromNew set to true.
			if ("true".equals(version)) {
				Intent intent = new Intent();
				if (getContext().getSession().getSubject() == null) {
					intent.setClass(UINewKsbaoSub.this,
							UISubjectCategory.class);
				} else {
					intent.setClass(UINewKsbaoSub.this, UISubjectCenter.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("fromNew", true);
					intent.putExtras(bundle);
				}
				getContext().setProperty("version", "old");
				startActivity(intent);
				// Records the "old" version preference and finishes this activity, so Back from
				// the new screen does not return here.
				finish();
			}
		}
	}

	// Expects the keys appName, orderID, dayType and appEName. For example
	// {"appName":"A","orderID":"7","dayType":"30","appEName":"a"} fills orderInfo and requests the
	// price list for "a". A missing key throws, which is caught, so fields set before it are kept.
	public void paseJson(String json) {
		JSONObject jsonData;
		try {
			jsonData = new JSONObject(json);
			orderInfo = new OrderInfo();
			orderInfo.setName(jsonData.getString("appName"));
			orderInfo.setId(jsonData.getString("orderID"));
			dayType = jsonData.getString("dayType");
			getMoneyList(jsonData.getString("appEName"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void judgeHaveActivationCode_Wx() {
		api = WXAPIFactory.createWXAPI(UINewKsbaoSub.this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		// A support value of 0 means WeChat is not installed. A value below the threshold means
		// the version is too old. Only a value at or above the threshold builds the order
		// parameters.
		boolean bIsWXAppInstalled = api.getWXAppSupportAPI() >= 570425345 ? true
				: false;
		if (api.getWXAppSupportAPI() == 0) {
			Toast.makeText(this, "您还没有安装微信。", Toast.LENGTH_SHORT).show();
		} else if (!bIsWXAppInstalled) {
			Toast.makeText(this, "微信版本过低,请您将微信升级至5.0及以上版本。", Toast.LENGTH_SHORT)
					.show();
		} else {
			genProductArgs();
		}
	}

	private void genProductArgs() {
		StringBuffer xml = new StringBuffer();
		try {
			String nonceStr = genNonceStr();
			xml.append("</xml>");
			// Parameters are added in alphabetical key order, and genPackageSign joins them in
			// that same order.
			packageParams = new LinkedList<NameValuePair>();
			packageParams.add(new BasicNameValuePair("appid",
					"YOUR_WX_APP_ID"));
			// The body reads as the name plus the day count, for example "A(30天)".
			String body = orderInfo.getName() + "(" + orderInfo.getDuration()
					+ "天" + ")";

			byte[] bytes = body.getBytes();
			String s = new String(bytes, "UTF-8");
			packageParams.add(new BasicNameValuePair("body", s));
			packageParams.add(new BasicNameValuePair("mch_id",
					"YOUR_WX_PARTNER_ID"));
			packageParams.add(new BasicNameValuePair("nonce_str", nonceStr));
			packageParams.add(new BasicNameValuePair("notify_url",
					"http://203.0.113.10:8096/AndroidAppNotify.aspx"));
			packageParams.add(new BasicNameValuePair("out_trade_no", orderInfo
					.getId()));
			packageParams.add(new BasicNameValuePair("spbill_create_ip",
					getHostip()));
			// Removes the fullwidth yen sign and converts yuan to the smallest unit, so "￥12"
			// gives a total_fee of 1200. A value such as "12.5" fails parseInt and ends in the
			// catch below.
			String moneys = orderInfo.getMoney().replaceAll("\uffe5", "");
			int total_fee = Integer.parseInt(moneys);

			packageParams.add(new BasicNameValuePair("total_fee", ""
					+ total_fee * 100));
			packageParams
					.add(new BasicNameValuePair(
							"trade_type",
							"APP"));

			handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					case Constant.GETWXSIGN_OK:
						Map<String, String> map = (Map) msg.obj;
						sendPayReq(map);
						break;
					case Constant.GETWXSIGN_ERROR:
						Toast.makeText(UINewKsbaoSub.this, "连接超时",
								Toast.LENGTH_SHORT).show();
						UIHelper.hideWaitDialog(UINewKsbaoSub.this, waitDialog);
						break;
					}
				}
			};
			// The wait dialog is hidden in the error branch of the handler above.
			waitDialog = UIHelper.makeDialog(this, "正在获取支付需要的数据……", null);
			genPackageSign(packageParams);
		} catch (Exception e) {
			Log.e(TAG, "genProductArgs fail, ex = " + e.getMessage());
		}
	}

	// Returns the MD5 hex of a random integer from 0 to 9999 written in decimal.
	private String genNonceStr() {
		Random random = new Random();
		return MD5.getMessageDigest(String
				.valueOf(random.nextInt(10000)).getBytes());
	}

	// With Wi-Fi enabled it returns the Wi-Fi address converted by intToIp. Otherwise it returns
	// the first non-loopback address over all interfaces, or null when none exists or listing them
	// fails.
	public String getHostip() {

		// 获取wifi服务
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// 判断wifi是否开启
		if (wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			String ip = intToIp(ipAddress);
			hostip = ip;

		} else {
			try {
				Enumeration<NetworkInterface> en = NetworkInterface
						.getNetworkInterfaces();
				for (; en.hasMoreElements();) {
					NetworkInterface intf = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = intf
							.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress()) {
							hostip = inetAddress.getHostAddress().toString();
							return hostip;
						}
					}
				}
			} catch (SocketException ex) {
				Log.e("WifiPreference IpAddress", ex.toString());
			}
			return null;
		}
		return hostip;
	}

	// Flattens the direct children of the root <xml> element into a map, so
	// "<xml><prepay_id>p1</prepay_id></xml>" gives {prepay_id=p1}. nextText reads each element
	// through to its end tag. A parse failure is logged, and the entries read so far are returned.
	public Map<String, String> decodeXml(String content) {

		Map<String, String> xml = null;
		try {
			xml = new HashMap<String, String>();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(content));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {

				String nodeName = parser.getName();
				switch (event) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:

					if (!"xml".equals(nodeName)) {
						xml.put(nodeName, parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				event = parser.next();
			}

			return xml;
		} catch (Exception e) {
			Log.e("orion", e.toString());
		}
		return xml;

	}

	private void sendPayReq(Map<String, String> map) {
		// Puts the order in the session before the request leaves, so it is available once the
		// payment finishes.
		Session.getSession().put("orderInfo", orderInfo);
		req = new PayReq();

		req.appId = "YOUR_WX_APP_ID";
		req.partnerId = "YOUR_WX_PARTNER_ID";
		req.prepayId = map.get("prepay_id");
		req.packageValue = "Sign=WXPay";
		req.nonceStr = genNonceStr();
		req.timeStamp = String.valueOf(genTimeStamp());

		// The keys are in alphabetical order, and the timestamp is in seconds, taken from
		// genTimeStamp.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
		appSignHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case Constant.GETWXSIGN_OK:
					String map = (String) msg.obj;
					req.sign = map;
					api.sendReq(req);
					break;
				case Constant.GETWXSIGN_ERROR:
					Toast.makeText(UINewKsbaoSub.this, "连接超时", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		};
		// The request is sent only in appSignHandler, after the signature has been placed in
		// req.sign.
		genAppSign(signParams);

	}

	// Joins the pairs as "k=v" with "&" between them and none after the last. For example
	// [appid=A, noncestr=N] gives "appid=A&noncestr=N". Values are not URL-encoded. The signature
	// is returned to appSignHandler, so that handler must be assigned first.
	private void genAppSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			if (i == params.size() - 1) {
				break;
			}
			sb.append('&');
		}
		getWXDataController.getWXSign(appSignHandler, sb.toString());
	}

	// Joins the pairs the same way as genAppSign, but sends the result to handler, which passes
	// the returned map to sendPayReq.
	private void genPackageSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			if (i == params.size() - 1) {
				break;
			}
			sb.append('&');
		}
		getWXDataController.getWXSign(handler, sb.toString());

	}

	private long genTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}

	private String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	// Wraps each pair as <name>value</name> inside <xml> without escaping, and logs the result.
	final String toXml(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		sb.append("<xml>");
		for (int i = 0; i < params.size(); i++) {
			sb.append("<" + params.get(i).getName() + ">");
			sb.append(params.get(i).getValue());
			sb.append("</" + params.get(i).getName() + ">");
		}
		sb.append("</xml>");
		Log.e("orion", sb.toString());
		return sb.toString();
	}

	// Asks the controller for an order number, stores it on the order, and then runs the WeChat
	// check that starts signing.
	private void getOrderFormNum(final OrderInfo order) {
		waitDialog = UIHelper.showWaitDialog(UINewKsbaoSub.this, null);
		controller.getOrderFormNum(order,
				new ActivationController.RunMethodCallBack<String>() {

					@Override
					public void getResult(String orderid) {
						order.setId(orderid);
						judgeHaveActivationCode_Wx();

					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the load spinner if it is still up, so the window is not left attached after
		// the activity ends.
		if (dialog.isShowing() && dialog != null) {
			dialog.dismiss();
		}
	}

	// Posts productArgs to the unified-order endpoint in the background and decodes the XML reply.
	// Payment continues only when the reply has a non-empty prepay_id.
	class GetPrepayIdTask extends AsyncTask<Void, Void, Map<String, String>> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(UINewKsbaoSub.this,
					getString(R.string.app_tip),
					getString(R.string.getting_prepayid));
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result.get("prepay_id") != null
					&& !result.get("prepay_id").equals("")) {
				resultunifiedorder = result;
				sendPayReq(resultunifiedorder);
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Map<String, String> doInBackground(Void... params) {

			String url = String
					.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
			byte[] buf = WxPayUtil.httpPost(url, productArgs);
			String content = new String(buf);
			Map<String, String> xml = decodeXml(content);
			return xml;

		}
	}

	// The reply is delivered to moneyListHandler, not returned.
	private void getMoneyList(String title) {
		controller.getMoneyList(title, moneyListHandler);
	}

	public class WeiXinLoginJSInterface {
		@JavascriptInterface
		public void clickToWXLogin() { // 微信登陆
			// Sends a WeChat authorization request with the user-info scope and a fixed state
			// value.
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "carjob_wx_login";
			api.sendReq(req);
		}
	}

	class NewWXPay {

		@JavascriptInterface
		public void wxPay(String json) {
			// The page passes the order as a JSON string, which paseJson reads.
			paseJson(json);
		}
	}

	public class VideoDemoInterface {
		@JavascriptInterface
		public void VideoSrc(String src) {
			// Opens the video screen with the address given by the page in the "video" extra.
			Intent i = new Intent(UINewKsbaoSub.this, UIVideo.class);
			i.putExtra("video", src);
			startActivity(i);
		}
	}
}
