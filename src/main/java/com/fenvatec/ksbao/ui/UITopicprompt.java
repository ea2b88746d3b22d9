/*
 * Title-less prompt that shows a question range and a type description from intent extras and
 * closes on any tap of its layout.
 */
package com.fenvatec.ksbao.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.ui.extend.BaseActivity;

/**
 * 题型提示：进入新的一组试题时显示题型说明，点击关闭
 */
public class UITopicprompt extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.customTitleSupported = false;
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, hence this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_topic_prompt);

		// many is the count of questions before this group and sum its size: many 10, sum 5 shows
		// 第11题至第15题，共5题.
		int many = getIntent().getIntExtra("many", 0);
		int sum = getIntent().getIntExtra("sum", 0);
		((TextView) findViewById(R.id.topicPrompt_tvTitle)).setText("第" + (many + 1) + "题至第" + (many + sum)
				+ "题，共" + sum + "题");
		((TextView) findViewById(R.id.topicPrompt_tvContent)).setText(getIntent().getStringExtra("content"));
		findViewById(R.id.topicPrompt_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
