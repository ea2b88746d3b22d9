package com.fenvatec.ksbao.ui.sliding;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.AppManager;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.util.UMengUtil;

/**
 * 带侧滑菜单的Activity，同 BaseActivity 一样使用自定义标题栏
 */
public class SlidingActivity extends Activity {
	public final static String TAG = SlidingActivity.class.getName();

	private SlidingMenu slidingMenu;
	protected TextView titleView;
	protected Button leftButton;
	protected Button rightButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppManager.getAppManager().addActivity(this);
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	public AppContext getContext() {
		return (AppContext) getApplicationContext();
	}

	@Override
	public void setContentView(int layoutResID) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		slidingMenu.setContent(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
		super.setContentView(slidingMenu);
		setDefaultTitleBar();
	}

	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		slidingMenu.toggle();
	}

	public void showContent() {
		slidingMenu.showContent();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
			showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public void setDefaultTitleBar() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_and_button);

		titleView = (TextView) findViewById(R.id.custom_titile);
		titleView.setText(this.getTitle());
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.toastMessage(getContext(), ((TextView) v).getText());
			}
		});
		leftButton = (Button) findViewById(R.id.custom_title_left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleBarForLeft(v);
			}
		});
		rightButton = (Button) findViewById(R.id.custom_title_right_btn);
	}

	public void titleBarForLeft(View v) {
		toggle();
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
		getTitleView().setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
		getTitleView().setText(titleId);
	}
}
