/*
 * Keeps a Topic's reply in step with a text field: every text change copies the field's full
 * current text into the topic. The before and after hooks do nothing.
 */
package com.fenvatec.ksbao.ui.adapter;

import android.text.Editable;
import android.text.TextWatcher;

import com.fenvatec.ksbao.bean.Topic;

class ReplyTextWatcher implements TextWatcher {
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		topic.setReplay(s.toString());
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void afterTextChanged(Editable s) {

	}

	@SuppressWarnings("unused")
	private final TestPagerAdapter adapter;
	private final Topic topic;

	ReplyTextWatcher(TestPagerAdapter adapter, Topic topic) {
		this.adapter = adapter;
		this.topic = topic;
	}
}
