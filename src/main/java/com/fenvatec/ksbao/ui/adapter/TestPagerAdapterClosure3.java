package com.fenvatec.ksbao.ui.adapter;

import android.view.View;

class TestPagerAdapterClosure3 implements View.OnClickListener {
	@SuppressWarnings("unused")
	private final TestPagerAdapter adapter;
	private final View lltAnswer;

	TestPagerAdapterClosure3(TestPagerAdapter testpageradapter, View view) {
		adapter = testpageradapter;
		lltAnswer = view;

	}

	public void onClick(View v) {
		lltAnswer.setVisibility(View.VISIBLE);

	}
}
