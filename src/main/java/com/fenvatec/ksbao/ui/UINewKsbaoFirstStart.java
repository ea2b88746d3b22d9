/*
 * Shows a full-screen, two-page introduction in a ViewPager. The start button appears only on the
 * second page. It opens UINewKsbaoSub, passing the current subject's subname as "appename" and
 * forwarding the launching intent's "msgobj" User, then closes this screen. Back finishes the
 * screen, and every other key is consumed.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.User;
import com.fenvatec.ksbao.ui.adapter.NewKsbaoPagerAdapter;
import com.fenvatec.ksbao.ui.extend.BaseActivity;

public class UINewKsbaoFirstStart extends BaseActivity {
	private ViewPager new_pager;
	Button btn_start;
	private NewKsbaoPagerAdapter newAdapter;
	/**
	 * Filled by initPageContent, which must run before the adapter is built from this array in
	 * onCreate.
	 */
	private Drawable[] imageS = new Drawable[2];

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 拦截所有按键，返回键时关闭页面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first back event finishes the screen; held-key repeats are ignored.
			if (event.getRepeatCount() == 0) {
				finish();
			}
		}
		// Returning true for every key keeps all keys from default handling.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_ksbao_first_start);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initPageContent();
		newAdapter = new NewKsbaoPagerAdapter(this, imageS);
		new_pager = (ViewPager) findViewById(R.id.new_pager);
		new_pager.setAdapter(newAdapter);
		btn_start = (Button) findViewById(R.id.btn_start);
		btn_start.setOnClickListener(btnClick);
		new_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				// Position 1 is the last of the two pages.
				if (position == 1) {
					btn_start.setVisibility(View.VISIBLE);
				} else {
					btn_start.setVisibility(View.GONE);
				}
			}
		});
	}
	
	View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			UINewKsbaoFirstStart.this.toNextPage();
		}
	};
	
	final void toNextPage(){
		Intent intent = new Intent();
		intent.setClass(this,UINewKsbaoSub.class);
		final User user = (User)getIntent().getSerializableExtra("msgobj");
		// "appename" is an empty string when there is no subject or its subname is null or empty.
		if(getContext().getSession().getSubject()!=null){
			final String appPath=getContext().getSession().getSubject().getSubname();
			if(appPath!=null && !appPath.equals("")){
				intent.putExtra("appename", appPath);
			}else{
				intent.putExtra("appename", "");
			}
		}else{
			intent.putExtra("appename", "");
		}
		intent.putExtra("msgobj",user);
		startActivity(intent);
		// Finishing removes this screen, so back from UINewKsbaoSub does not return here.
		finish();
	}

	public void initPageContent() {
		imageS[0] = getResources().getDrawable(R.drawable.description01);
		imageS[1] = getResources().getDrawable(R.drawable.description02);
	}
}
