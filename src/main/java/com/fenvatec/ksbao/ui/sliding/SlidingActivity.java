/*
 * Activity base that wraps each screen in a SlidingMenu: the layout given to setContentView
 * becomes the menu's content, setBehindContentView supplies the menu, and the title bar's left
 * button and Back open and close it.
 */
package com.fenvatec.ksbao.ui.sliding;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenvatec.ksbao.ui.extend.BaseActivity;

/**
 * 带侧滑菜单的Activity，同 BaseActivity 一样使用自定义标题栏
 */
public class SlidingActivity extends BaseActivity {
	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created after super.onCreate, so a subclass must call super.onCreate before
		// setContentView or slidingMenu is still null.
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		slidingMenu.setContent(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
		// This two-argument overload is the framework's, not the override above, so there is no
		// recursion; slidingMenu itself becomes the window content.
		setContentView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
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
		// Back first closes an open menu and consumes the key; only with the menu hidden does
		// normal Back handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
			showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void titleBarForLeft(View v) {
		toggle();
	}
}
