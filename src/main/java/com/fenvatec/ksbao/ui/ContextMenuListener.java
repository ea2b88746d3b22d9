/*
 * Builds the long-press menu for list rows. Its item ids 0, 1 and 2 are the ones
 * UIWrongRedoTestList.onContextItemSelected checks, and that method handles only 0 and 1, so id 2
 * (cancel) does nothing.
 */
package com.fenvatec.ksbao.ui;

import android.view.ContextMenu;
import android.view.View;

class ContextMenuListener implements View.OnCreateContextMenuListener {
	final UIWrongRedoTestList activity;

	ContextMenuListener(UIWrongRedoTestList activity) {
		this.activity = activity;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("菜单");
		menu.add(0, 0, 0, "显示详情");
		menu.add(0, 1, 0, "移除试题");

		menu.add(0, 2, 0, "取消");

	}
}
