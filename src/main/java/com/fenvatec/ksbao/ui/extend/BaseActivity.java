/*
 * Base activity that wraps every setContentView call to add a custom title bar with a title text
 * and left and right buttons. The custom title feature is requested before the content is set, and
 * the bar is filled after it, which is the order the window requires. Title and button clicks go
 * to overridable titleBarFor methods, which by default finish the activity or toast the title. The
 * activity registers with AppManager on create, calls AppManager.finishActivity on destroy, and
 * pairs UMengUtil calls on resume and pause.
 */
package com.fenvatec.ksbao.ui.extend;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.AppManager;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.util.UMengUtil;

/**
 * 定义扩展Activity类
 */

public class BaseActivity extends Activity {
	public final static String TAG = BaseActivity.class.getName();

	/** 是否支持自定义标题 */
	protected boolean customTitleSupported = true;

	@Override
	protected void onResume() {
		super.onResume();

		UMengUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		UMengUtil.onPause(this);
	}

	protected TextView titleView;
	protected Button leftButton;
	protected Button rightButton;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Log.i(TAG, "onSaveInstanceState");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 把activity记录到AppManage
		AppManager.getAppManager().addActivity(this);
		super.onCreate(savedInstanceState);

		// 网络监听过滤器（未注册接收器）
		IntentFilter mFilter = null;
		mFilter = new IntentFilter();
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * 应用程序Context对象
	 */
	public AppContext getContext() {
		return (AppContext) getApplicationContext();
	}

	/**
	 * Empty hook that IncomingHandler forwards its messages to; subclasses override it to handle
	 * them.
	 */
	public void handleMessage(Message message) {
	}

	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		requestCustomTitle();
		super.setContentView(v, params);
		setTitleBar();
	}

	@Override
	public void setContentView(int layoutResID) {
		requestCustomTitle();
		super.setContentView(layoutResID);
		setTitleBar();
	}

	public void setDefaultTitleBar() {
		// This runs after the content is set, so the custom title layout is installed and its
		// views can be found; the title text starts as the activity's current title.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_and_button);

		titleView = (TextView) findViewById(R.id.custom_titile);
		titleView.setText(this.getTitle());
		titleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				titleBarForTitle(v);
			}
		});
		leftButton = (Button) findViewById(R.id.custom_title_left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setText("返回");
		leftButton.setBackgroundResource(R.drawable.btn_bg_effect);
		// Padding is set after the background because setting a background resource resets padding
		// to the drawable's own.
		leftButton.setPadding(24, 0, 24, 0);
		leftButton.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.test_return, 0, 0, 0);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				titleBarForLeft(v);
			}
		});

		// The right button's visibility is not changed here, so it shows only if the layout makes
		// it visible; its label and icon match the left button.
		rightButton = (Button) findViewById(R.id.custom_title_right_btn);
		rightButton.setText("返回");
		rightButton.setBackgroundResource(R.drawable.btn_bg_effect);
		rightButton.setPadding(24, 0, 24, 0);
		rightButton.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.test_return, 0, 0, 0);
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				titleBarForRight(v);
			}
		});
	}

	/**
	 * 
	 * 点击左按钮触发事件,默认为直接finish该Activity
	 * 
	 * @param v
	 */
	public void titleBarForLeft(View v) {
		finish();
	}

	/**
	 * 
	 * 点击右按钮触发事件，默认为直接finish该Activity
	 * 
	 * @param v
	 */
	public void titleBarForRight(View v) {
		finish();
	}

	/**
	 * 
	 * 点击标题按钮触发事件，默认为提示标题文字
	 * 
	 * @param v
	 */
	public void titleBarForTitle(View v) {
		// The cast holds because this method is only wired as the titleView click listener.
		UIHelper.toastMessage(getContext(), ((TextView) v).getText());
	}

	public TextView getTitleView() {
		return titleView;
	}

	public Button getLeftButton() {
		return leftButton;
	}

	public Button getRightButton() {
		return rightButton;
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// Keeps the custom title text in step with the window title; titleView must already be set
		// by setDefaultTitleBar, so call setTitle only after setContentView with the custom title
		// enabled.
		getTitleView().setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
		getTitleView().setText(titleId);
	}

	private void requestCustomTitle() {
		// Subclasses must set customTitleSupported to false before setContentView to skip both
		// this request and setDefaultTitleBar; titleView and the buttons then stay null.
		if (customTitleSupported) {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
	}

	private void setTitleBar() {
		if (customTitleSupported) {
			setDefaultTitleBar();
		}
	}
}
