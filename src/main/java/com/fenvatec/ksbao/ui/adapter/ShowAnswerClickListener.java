/*
 * Makes the given answer panel visible whenever the attached view is clicked.
 */
package com.fenvatec.ksbao.ui.adapter;

import android.view.View;

class ShowAnswerClickListener implements View.OnClickListener {
	@SuppressWarnings("unused")
	private final TestPagerAdapter adapter;
	private final View lltAnswer;

	ShowAnswerClickListener(TestPagerAdapter adapter, View view) {
		this.adapter = adapter;
		lltAnswer = view;

	}

	public void onClick(View v) {
		lltAnswer.setVisibility(View.VISIBLE);

	}
}
