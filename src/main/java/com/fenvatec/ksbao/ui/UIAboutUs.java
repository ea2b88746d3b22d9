/*
 * Builds the about-software screen. On creation it fills the version label, the two update-status
 * rows, the customer-service phone row and the row that opens the version screen, then asks
 * AboutController for the about-us HTML while a wait dialog is shown. A reply whose what is 1 is
 * loaded into the WebView as the page, and any other reply shows a network toast. The wait dialog
 * is closed in both cases. Update status comes from the session's current subject. Tapping the
 * update row opens UIUpdate for a result, and a RESULT_OK reply switches that row to the
 * latest-version state.
 */
package com.fenvatec.ksbao.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.bean.UpdateInfo;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.AboutController;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;

import java.util.ArrayList;
import java.util.List;

public class UIAboutUs extends BaseActivity {
	private AboutController controller;
	
	private TextView tvVersion; // 关于软件
	private TextView question;
	private TextView textPhone; // 客服热线
	private LinearLayout telPhone;
	private LinearLayout dailyLayout;
	
	private TextView version_msg;
	private TextView question_msg;
	
	private LinearLayout questionLayout;

	private ProgressDialog waitDialog;

	private WebView webViewAboutUs = null;

	private int alert = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_about_us2);
		
		// The controller must be set before the request below is made.
		controller = getContext().getComponent(AboutController.class);
		
		changeTitle();
		init();
		// handleMessage calls waitDialog.isShowing() unconditionally, so the dialog is created
		// before the request that leads to that callback.
		waitDialog = UIHelper.showWaitDialog(this, null);
		controller.getAboutUs(new IncomingHandler(this));
	}
	/**
	 * A message with what 1 carries the page HTML as a String in obj; any other value is treated
	 * as a connection failure.
	 */
	public void handleMessage(Message msg){
		if (msg.what == 1) {
			String str = (String) msg.obj;
			// replaceAll works on the literal text, so "abu000dc" becomes "abrc" and "u000a"
			// likewise becomes "n".
			str = str.replaceAll("u000d", "r");
			str = str.replaceAll("u000a", "n");
			webViewAboutUs = (WebView) findViewById(R.id.wv_aboutUs);
			webViewAboutUs.getSettings().setJavaScriptEnabled(true);
			webViewAboutUs.loadDataWithBaseURL(
					"file:///android_asset/", str, "text/html",
					"utf-8", null);
			webViewAboutUs.requestFocus();
			webViewAboutUs.getSettings().setJavaScriptEnabled(true);
			webViewAboutUs.getSettings().setBuiltInZoomControls(true);
			webViewAboutUs.getSettings().setSupportZoom(true);
			webViewAboutUs.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE); //设置默认缩放方式尺寸是近距离(这里改变字体大小)
			webViewAboutUs.getSettings().setTextSize(WebSettings.TextSize.SMALLER);  //设置显示字体大小。
			// Returning true tells the WebView not to load the URL itself. Returning false lets
			// normal navigation continue for every other link.
			webViewAboutUs.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					boolean returnValue = false;
					if (url.startsWith("file:///android_asset/0000000000")) {
						returnValue = true;
						// 跳转拨打电话
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url.substring(url.lastIndexOf('/') + 1)));
						startActivity(intent);
					}
					return returnValue;
				}
			});
			webViewAboutUs.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		} else {
			UIHelper.toastMessage(this, R.string.network_not_connected);
		}
		if (waitDialog.isShowing())
			waitDialog.cancel();

	}

	/**
	 * Each helper looks up its own views after setContentView, and none reads state set by
	 * another.
	 */
	private void init() {
		getVersion();
		questionCheckUpdate();
		updateQuestion();
		makeTelPhone();
		updateDaily();
	}

	/**
	 * 获得当前版本号
	 */
	public void getVersion() {
		tvVersion = (TextView) findViewById(R.id.myId);
		String versionName=AppContext.getAppContext().getAppVersionName();
		tvVersion.setText(versionName);
	}

	/**
	 * 检查更新
	 */
	public void questionCheckUpdate() {
		// If the subject has no update list, the default gray message is shown. If the list is
		// non-null but empty, the loop never runs and the label keeps its layout text. Otherwise
		// items are scanned until the first one of type 4. For types [2, 4], the first pass
		// applies the gray style and the second sets "有更新" and stops, keeping the gray styling.
		version_msg = ((TextView) findViewById(R.id.version_right));
		List<UpdateInfo> list = new ArrayList<UpdateInfo>();
		if (getContext().getSession().getSubject().getUpdateList() != null)
			list = getContext().getSession().getSubject().getUpdateList().getList();
		else {
			version_msg.setTextColor(getResources().getColor(R.color.default_text_deep_gray));
			version_msg.setBackgroundResource(R.color.transparent);
			version_msg.setTextSize(16);
			version_msg.setText(R.string.version_msg);
			version_msg.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < list.size(); i++) {
			int type = list.get(i).getType();
			// 类型 4 为软件更新
			if (type == 4) {
				version_msg.setText("有更新");
				version_msg.setVisibility(View.VISIBLE);
				break;
			} else {
				version_msg.setTextColor(getResources().getColor(R.color.default_text_deep_gray));
				version_msg.setBackgroundResource(R.color.transparent);
				version_msg.setTextSize(16);
				version_msg.setText(R.string.version_msg);
				version_msg.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 更新提示
	 */
	public void updateQuestion() {
		questionUpdateAlert();
	}

	/**
	 * 呼叫客服
	 */
	public void  makeTelPhone(){
		textPhone = (TextView) findViewById(R.id.phone_right);
		telPhone = (LinearLayout) findViewById(R.id.phone_item);
		// The number is read once from the layout text when the screen is set up. Later changes to
		// that label do not reach the dialog.
		final String phoneNo = textPhone.getText().toString();
		telPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						UIAboutUs.this);
				builder.setTitle("拨号提示");
				builder.setMessage("是否拨打电话：" + phoneNo);
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 跳转拨打电话
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNo));
						startActivity(intent);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		});
	}

	/**
	 * 日常
	 */
	public void updateDaily() {
		dailyLayout = (LinearLayout) findViewById(R.id.daily);
		dailyLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UIAboutUs.this,
						com.fenvatec.ksbao.ui.UIAboutUsVersion.class);
				startActivity(intent);
			}
		});
	}

	private void changeTitle() {
		TextView title = getTitleView();
		title.setText("");
		title.append("关于软件");
	}

	/**
	 * With no update pending, the row shows "已是最新版本" in gray and is made non-clickable. Otherwise
	 * it shows "有更新", and a tap opens UIUpdate with request code 1, which onActivityResult
	 * matches.
	 */
	private void questionUpdateAlert() {
		questionLayout = (LinearLayout) findViewById(R.id.question);
		question_msg = (TextView) findViewById(R.id.question_right);
		if (!getContext().getSession().getSubject().isExistUpdate()) {
			question_msg = (TextView) findViewById(R.id.question_right);
			question_msg.setTextColor(getResources().getColor(R.color.default_text_deep_gray));
			question_msg.setBackgroundResource(R.color.transparent);
			question_msg.setTextSize(16);
			question_msg.setText("已是最新版本");
			question_msg.setVisibility(View.VISIBLE);
			questionLayout.setClickable(false);
		} else {
			question_msg.setText("有更新");
			question_msg.setVisibility(View.VISIBLE);

			questionLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(UIAboutUs.this, UIUpdate.class);
					startActivityForResult(intent, 1);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with RESULT_OK changes the screen, restyling the update row exactly
		// as the no-update branch of questionUpdateAlert does. Every other result leaves the row
		// as it was.
		questionLayout = (LinearLayout) findViewById(R.id.question);
		switch (requestCode) {

		case 1:

			if (resultCode == Activity.RESULT_OK) {
				question_msg = (TextView) findViewById(R.id.question_right);
				question_msg.setTextColor(getResources().getColor(R.color.default_text_deep_gray));
				question_msg.setBackgroundResource(R.color.transparent);
				question_msg.setTextSize(16);
				question_msg.setText("已是最新版本");
				question_msg.setVisibility(View.VISIBLE);
				questionLayout.setClickable(false);
			}
			break;
		default:
			break;

		}
	}

}
