/*
 * Hosts the three wrong-question redo pages as tabs on one screen. A GridView top bar has one cell
 * per title in topbarTitleIds. Tapping a cell calls switchActivity, which starts the matching
 * child activity through the local activity manager and places its window in container. The three
 * public constants serve as grid positions and as the redoKind values that the child pages pass
 * on.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.ui.adapter.TabGridAdapter;
import com.fenvatec.ksbao.ui.extend.BaseActivityGroup;

public class UIWrongRedo extends BaseActivityGroup {
	/**
	 * These values must follow the order of topbarTitleIds, because the tapped grid position is
	 * used directly as the switch key.
	 */
	public static final int WRONG_REDO_SUBJECT = 0;
	public static final int WRONG_REDO_CURVE = 1;
	public static final int WRONG_REDO_FREQUENCY = 2;
	public LinearLayout container;
	private GridView gvTopBar;
	private TabGridAdapter tabGridAdapter;
	int[] topbarTitleIds = { R.string.wrong_subjects, R.string.wrong_curve, R.string.wrong_frequency };

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a release of the back key with no repeat closes the page; every other key event
		// goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	View.OnClickListener button_OnClickListener_btntitle = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_grid);
		changeTitle();
		initGridViewTab();
	}

	private void changeTitle() {
		TextView tvTitle = getTitleView();
		tvTitle.setText("");
		tvTitle.append("错题重做");
	}

	private void initGridViewTab() {
		gvTopBar = (GridView) findViewById(R.id.tabGrid_gvTopBar);
		gvTopBar.setNumColumns(topbarTitleIds.length);
		gvTopBar.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去掉点击时的背景
		gvTopBar.setGravity(Gravity.CENTER);
		gvTopBar.setVerticalSpacing(0);
		// Each cell gets an equal share of the screen width and a twelfth of its height. On a 720
		// by 1280 screen that is 240 by 106 pixels after integer division.
		final int itemWidth = getWindowManager().getDefaultDisplay().getWidth() / topbarTitleIds.length;
		final int itemHeight = getWindowManager().getDefaultDisplay().getHeight() / 12;
		tabGridAdapter = new TabGridAdapter(this, topbarTitleIds, itemWidth, itemHeight, 0);
		gvTopBar.setAdapter(tabGridAdapter);
		ItemClickEvent listener = new ItemClickEvent();
		
		gvTopBar.setOnItemClickListener(listener);
		// container must be assigned before switchActivity, which clears it; the first tab is then
		// shown at start.
		container = (LinearLayout) findViewById(R.id.tabGrid_lltContainer);
		switchActivity(0);
	}

	void switchActivity(int position) {
		// Highlights the chosen cell and removes the previous child's view before the new one is
		// added.
		tabGridAdapter.SetFocus(position);
		container.removeAllViews();
		Intent intent = null;
		switch (position) {
		case WRONG_REDO_SUBJECT:
			intent = new Intent(this, UIWrongRedoSubjects.class);
			break;
		case WRONG_REDO_CURVE:
			intent = new Intent(this, UIWrongRedoCurve.class);
			break;
		case WRONG_REDO_FREQUENCY:
			intent = new Intent(this, UIWrongRedoFrequency.class);
			break;
		default:
			break;
		}
		// The short class name serves as the child id, so each tab has one slot. With
		// FLAG_ACTIVITY_CLEAR_TOP, the local activity manager finishes any child already under
		// that id and starts a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window window = getLocalActivityManager().startActivity(intent.getComponent().getShortClassName(), intent);
		// The child's decor view fills the container in both directions.
		container.addView(window.getDecorView(), FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
	}

	class ItemClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			System.out.println("redo: " + position);
			UIWrongRedo.this.switchActivity(position);
		}
	}
}
