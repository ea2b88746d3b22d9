/*
 * Help screen that shows five tabbed pages, each a UIFragmentHelp image, in a ViewPager. A
 * PagerSlidingTabStrip takes the tab titles from the adapter. onCreate sets up the title bar and
 * then the pager. The left and right title buttons both finish the activity, and tapping the title
 * shows its text as a toast. onResume and onPause report to UMengUtil in pairs.
 */
package com.fenvatec.ksbao.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.ui.widget.PagerSlidingTabStrip;
import com.fenvatec.ksbao.util.UMengUtil;

/**
 * 帮助
 */
public class UIHelp extends FragmentActivity {
	// 标题栏
	protected TextView titleView;
	protected Button leftButton;
	protected Button rightButton;

	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private MyPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_help);
		// Title bar views are looked up after setContentView, because they are taken from the
		// window.
		setDefaultTitleBar();

		initUI();
	}

	/**
	 * set default title bar
	 */
	public void setDefaultTitleBar() {
		// 设置自定义标题
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_and_button);

		// 标题栏
		titleView = (TextView) findViewById(R.id.custom_titile);
		titleView.setText(getTitle());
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
		leftButton.setPadding(24, 0, 24, 0);
		leftButton.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.test_return, 0, 0, 0);// left
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				titleBarForLeft(v);
			}
		});

		// The right button is styled here but its visibility is not changed; its click also
		// finishes.
		rightButton = (Button) findViewById(R.id.custom_title_right_btn);
		rightButton.setText("返回");
		rightButton.setBackgroundResource(R.drawable.btn_bg_effect);
		rightButton.setPadding(24, 0, 24, 0);
		rightButton.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.test_return, 0, 0, 0);// left

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				titleBarForRight(v);
			}
		});
	}

	/**
	 * action when click the left button on the title bar
	 * 
	 * @param view
	 */
	public void titleBarForLeft(final View view) {
		finish();
	}

	/**
	 * action when click the right button on the title bar
	 * 
	 * @param view
	 */
	public void titleBarForRight(final View view) {
		finish();
	}

	/**
	 * action when touch the title bar
	 * 
	 * @param view
	 */
	public void titleBarForTitle(final View view) {
		UIHelper.toastMessage(this, ((TextView) view).getText());
	}

	private void initUI() {
		tabs = (PagerSlidingTabStrip) findViewById(R.id.help_tabs);
		pager = (ViewPager) findViewById(R.id.help_pager);
		adapter = new MyPagerAdapter(getSupportFragmentManager());

		// Keeping every page off-screen (5 here) means fragments are not destroyed while swiping
		// between tabs.
		pager.setOffscreenPageLimit(adapter.TITLES.length);
		pager.setAdapter(adapter);

		// Converts 4 dp to pixels; at density 2.0 the margin is 8 px.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		// Must come after setAdapter, since the strip reads the page count and titles from the
		// pager's adapter.
		tabs.setViewPager(pager);
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Title order must match the asset positions 0 to 4 in UIFragmentHelp.onCreateView.
		 */
		private final String[] TITLES = { "下载与安装", "登录", "注册", "充值",  "题库升级"};

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {// 展示图片的方法
			// FragmentPagerAdapter calls this only when no fragment exists yet for the position.
			// The index is passed through newInstance.
			return UIFragmentHelp.newInstance(position);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics session matches visibility.
		UMengUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UMengUtil.onPause(this);
	}
}
