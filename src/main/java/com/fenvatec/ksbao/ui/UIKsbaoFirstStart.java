/*
 * Shows a two-page full-screen guide of images and then sends the user on to the subject screens.
 * onCreate fills the image array, wraps it in NewPagerAdapter for the ViewPager, and ties the
 * start button's visibility to the selected page. The button's click calls toNextPage, which picks
 * the next activity from stored properties and string resources, forwards the User from the "msg"
 * extra and finishes this screen.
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
import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.bean.Subject;
import com.fenvatec.ksbao.bean.User;
import com.fenvatec.ksbao.ui.adapter.NewPagerAdapter;
import com.fenvatec.ksbao.ui.extend.BaseActivity;

/**
 * 新版本启动界面--向导页面
 * 
 */
public class UIKsbaoFirstStart extends BaseActivity {

	/**
	 * Holds the guide images; with a length of two, index 1 is the last page, which is what
	 * onPageSelected tests for.
	 */
	private Drawable[] imageS = new Drawable[2];

	private ViewPager new_pager;

	private NewPagerAdapter newAdapter;

	Button btn_start;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press event finishes the guide and is consumed; repeats from a held
		// key go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_ksbao_first_start);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Fills imageS before the adapter is built from it.
		initPageContent();
		newAdapter = new NewPagerAdapter(this, imageS);
		new_pager = (ViewPager) findViewById(R.id.new_pager);
		new_pager.setAdapter(newAdapter);
		btn_start = (Button) findViewById(R.id.btn_start);
		btn_start.setOnClickListener(btnClick);
		new_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) { }

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

			@Override
			public void onPageSelected(int position) {
				// Position 1 is the last of the two pages, so the start button appears only once
				// the user reaches the end, and hides again on swiping back.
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
		public void onClick(View v) {
			toNextPage();
		}
	};

	final void toNextPage() {
		User user = (User) this.getIntent().getSerializableExtra("msg");
		Intent intent = new Intent();
		// A stored subject_ename property goes straight to UISubjectCenter; otherwise
		// classification type "3" builds the Subject from string resources, and any other type
		// goes to UISubjectCategory.
		if (getContext().containsProperty("subject_ename")) {
			AppContext.getAppContext().getSession()
				.setSubject(getContext().getSession().getSubject());
			intent.setClass(this, UISubjectCenter.class);
		} else {
			if(getString(R.string.classification_type).equals("3")){
				Subject subject = new Subject();
				subject.setName(getString(R.string.subject_sname));
				subject.setSubname(getString(R.string.subject_ename));
				subject.setExtra(getString(R.string.series_ename));
				AppContext.getAppContext().getSession().setSubject(subject);
				intent.setClass(this, UISubjectCenter.class);
			} else {
				intent.setClass(this, UISubjectCategory.class);
			}
		}
		// Passes on the User, possibly null, under the key it arrived with; finishing keeps the
		// guide out of the back stack.
		intent.putExtra("msg", user);
		this.startActivity(intent);
		this.finish();
	}

	public void initPageContent() {
		imageS[0] = getResources().getDrawable(R.drawable.description03);
		imageS[1] = getResources().getDrawable(R.drawable.description04);

	}

}
