/*
 * Click listener that hands the tapped row's position, unchanged, to jump2TestPage on the
 * UIWrongRedoTestList it was built with.
 */
package com.fenvatec.ksbao.ui;

import android.view.View;
import android.widget.AdapterView;

class WrongRedoItemClickListener implements AdapterView.OnItemClickListener {
	final UIWrongRedoTestList activity;

	WrongRedoItemClickListener(UIWrongRedoTestList activity) {
		this.activity = activity;
	}

	// 在列表中点击某一行试题，直接打开该试题
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		activity.jump2TestPage(position);

	}
}
