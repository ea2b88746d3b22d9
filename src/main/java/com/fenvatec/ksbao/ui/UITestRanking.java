/*
 * Runs as a tab group with a two-cell grid bar on top and a container below. The container holds
 * the window of the selected child activity. onCreate sizes the bar, routes tab clicks to
 * switchActivity, and opens tab 0 (wrong-answer ranking) first. switchActivity highlights the tab,
 * empties the container, then starts the child and embeds its decor view.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.ui.adapter.TabGridAdapter;
import com.fenvatec.ksbao.ui.extend.BaseActivityGroup;

public class UITestRanking extends BaseActivityGroup {
	// 创建顶部菜单项
	private GridView gvTopBar;
	// 创建Grid布局适配器
	private TabGridAdapter tabGridAdapter;
	// 顶部菜单文字资源
	 int[] topbarTitleIds = { R.string.ranking_wrong,
	 R.string.ranking_collection };
	// 创建中间选项卡内容布局
	public LinearLayout container;

	// 定义菜单返回按钮
	View.OnClickListener button_OnClickListener_btntitle = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			finish();
		}
	};

	/** 监听back键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press of back closes the whole group. Key repeats and other keys get the
		// default handling.
		boolean result = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_grid);

		gvTopBar = (GridView) findViewById(R.id.tabGrid_gvTopBar);
		// There is one column per title, so a new entry in topbarTitleIds adds a tab of matching
		// width.
		gvTopBar.setNumColumns(topbarTitleIds.length);
		gvTopBar.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvTopBar.setGravity(Gravity.CENTER);
		gvTopBar.setVerticalSpacing(0);

		// 初始化平均宽度
		int width = getWindowManager().getDefaultDisplay().getWidth()
				/ topbarTitleIds.length;
		// Each tab gets an equal share of the screen width and is one twelfth of the screen height
		// tall. On 720x1280 that is 360 by 106 pixels after integer division.
		int height = getWindowManager().getDefaultDisplay().getHeight() / 12;
		// 实例化适配器
		tabGridAdapter = new TabGridAdapter(this, topbarTitleIds, width,
				height, 0);
		// 给菜单设置适配器
		gvTopBar.setAdapter(tabGridAdapter);
		// 给菜单设置选择事件
		gvTopBar.setOnItemClickListener(new UITestRanking.ItemClickEvent());
		
		container = (LinearLayout) findViewById(R.id.tabGrid_lltContainer);
		// container must be found before this call, because switchActivity empties and refills it.
		switchActivity(0);

		this.setTitle("试题排行");

	}

	// gridview菜单选项事件类
	class ItemClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switchActivity(position);
		}
	}

	// 通过activity跳转Intent切换视图
	void switchActivity(int index) {
		// 设置菜单Adapter颜色来进行文字更改
		tabGridAdapter.SetFocus(index);
		// 移除所有View
		container.removeAllViews();
		Intent intent = null;
		switch (index) {

		case 0:
			intent = new Intent(UITestRanking.this, UITestRankingWrong.class);
			break;
		case 1:
			intent = new Intent(UITestRanking.this, UITestRankingCollection.class);
			break;

		default:
			break;
		}
		// Each child runs under its short class name as id. Because CLEAR_TOP is set, coming back
		// to a tab finishes the running child and starts a fresh one, which fetches its data
		// again.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window subView = getLocalActivityManager().startActivity(
				intent.getComponent().getShortClassName(), intent);
		container.addView(subView.getDecorView(), ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
	}
}
