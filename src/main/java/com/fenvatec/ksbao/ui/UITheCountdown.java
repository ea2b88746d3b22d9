/*
 * Lets the user pick an exam date on a DatePicker set from the saved the_countown property, and on
 * save writes the date back and returns RESULT_OK.
 */
package com.fenvatec.ksbao.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.ui.extend.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 考试倒计时：选择考试日期，存为属性the_countown（yyyy-MM-dd）
 */
public class UITheCountdown extends BaseActivity {
	private DatePicker datePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_the_countdown);
		setTitle("考试倒计时");

		Calendar c = Calendar.getInstance();
		try {
			// A missing property makes parse throw, as does a malformed one; either way the catch
			// leaves c at the current date.
			c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(getContext().getProperty("the_countown")));
		} catch (Exception e) {
			// 未设置过，默认今天
		}
		datePicker = (DatePicker) findViewById(R.id.theCountdown_datePicker);
		// Calendar.MONTH and DatePicker months are both 0-based, so the month passes through
		// unchanged.
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
		findViewById(R.id.theCountdown_btnSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The +1 turns the month back to 1-based and the zero padding matches the
				// yyyy-MM-dd pattern used to read it: month index 0, day 7 gives -01-07.
				getContext().setProperty("the_countown", String.format("%04d-%02d-%02d",
						datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
