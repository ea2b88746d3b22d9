/*
 * FrameLayout with two children: content at index 0 fills the frame and the menu sits above it,
 * hidden with GONE until showMenu. The menu's visibility is the only open/closed state, which
 * toggle, showMenu and showContent switch. behindOffset is kept even before a menu exists so
 * setMenu can apply it as the menu's right margin.
 */
package com.fenvatec.ksbao.ui.sliding;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvatec.ksbao.ui.UISubjectCenter;

/**
 * 侧滑菜单：上层为内容（above），菜单（behind）显示时盖在内容左侧，右边留出 behindOffset
 */
public class SlidingMenu extends FrameLayout {
	private View content;
	private View menu;
	private int behindOffset;
	private int shadowWidth;
	private int shadowDrawable;
	private float fadeDegree;
	private int mode;
	private int touchModeAbove;
	private UISubjectCenter subjectCenter;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setContent(View v) {
		if (content != null) {
			removeView(content);
		}
		content = v;
		// Index 0 keeps the content below any menu already added, whichever setter is called
		// first.
		addView(v, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View v) {
		if (menu != null) {
			removeView(menu);
		}
		menu = v;
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The margin leaves that much content uncovered on the right: offset 100 px in a 480 px
		// frame makes the menu 380 px wide.
		lp.rightMargin = behindOffset;
		addView(v, lp);
		if (v.getBackground() == null) {
			v.setBackgroundColor(Color.WHITE); // 菜单盖在内容上，需不透明
		}
		v.setVisibility(View.GONE);
	}

	public boolean isMenuShowing() {
		return menu != null && menu.getVisibility() == View.VISIBLE;
	}

	public void showMenu() {
		if (menu != null) {
			menu.setVisibility(View.VISIBLE);
			// bringToFront moves the menu to the top of the child order so it draws over the
			// content.
			menu.bringToFront();
		}
	}

	public void showContent() {
		if (menu != null) {
			menu.setVisibility(View.GONE);
		}
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
		if (menu != null) {
			((LayoutParams) menu.getLayoutParams()).rightMargin = offset;
			menu.requestLayout();
		}
	}

	public void setShadowWidth(int width) {
		shadowWidth = width;
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = resId;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void uiSubjectCenter(UISubjectCenter activity) {
		subjectCenter = activity;
	}
}
