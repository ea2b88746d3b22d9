/*
 * Full-screen guide that picks a page set from the tutorial extra, advances one page per tap and
 * calls close after the last page or on Back.
 */
package com.fenvatec.ksbao.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.ui.extend.BaseActivity;

/**
 * 新手引导（首页、侧栏、登录页第一次进入时显示），点击翻页，看完后关闭
 */
public class UITutorial extends BaseActivity {
	private String tutorial;
	private String[] pages;
	/**
	 * Index of the page on screen; starts at 0 and is pre-incremented on each tap.
	 */
	private int position;
	private TextView tvContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.customTitleSupported = false;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_tutorial);

		tutorial = getIntent().getStringExtra("tutorial");
		if ("sliding".equals(tutorial)) {
			pages = new String[] { "在侧栏中可以选择科目、设置考试倒计时、软件设置、检查更新等" };
		} else if ("login".equals(tutorial)) {
			pages = new String[] { "输入通行证和密码登录；没有账号请点击“立即注册”，忘记密码请点击“找回密码”" };
		} else {
			// Any other value, including a missing extra, gets the two-page home guide.
			pages = new String[] { "点击首页的图标开始章节练习、模拟考试等学习", "点击左上角按钮打开侧栏菜单，登录、选择科目和设置软件" };
		}
		tvContent = (TextView) findViewById(R.id.tutorial_tvContent);
		tvContent.setText(pages[0]);
		findViewById(R.id.tutorial_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With two pages, the first tap shows page 1 and the second makes position 2,
				// which equals the length and closes.
				if (++position < pages.length) {
					tvContent.setText(pages[position]);
				} else {
					close();
				}
			}
		});
	}

	/**
	 * Back also goes through close, so leaving early still marks the home guide as seen and
	 * returns RESULT_OK.
	 */
	@Override
	public void onBackPressed() {
		close();
	}

	/** 看完引导：首页引导记下属性tutorial，不再显示 */
	final void close() {
		if (!"sliding".equals(tutorial) && !"login".equals(tutorial)) {
			getContext().setProperty("tutorial", "1");
		}
		setResult(RESULT_OK);
		finish();
	}
}
