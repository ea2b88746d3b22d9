package com.fenvatec.ksbao.ui.adapter;

import android.view.View;

class ShowAnswerClickListener implements View.OnClickListener {
	@SuppressWarnings("unused")
	private final TestPagerAdapter adapter;
	private final View lltAnswer;

	ShowAnswerClickListener(TestPagerAdapter testpageradapter, View view) {
		adapter = testpageradapter;
		lltAnswer = view;

	}

	public void onClick(View v) {
		lltAnswer.setVisibility(View.VISIBLE);

	}
}
