/*
 * Shows and stores display settings as context properties. The font size is kept as a point size
 * in font_size and shown as one of five levels, and the size itself is picked in UIFontSize, which
 * calls applyFontSize. Three check boxes save "true" or "false" under their keys. Every change
 * also refreshes UITestPager when this screen was opened from that page.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppManager;
import com.fenvatec.ksbao.ui.extend.BaseActivity;

/**
 * 软件设置：字体大小、夜间模式、屏幕常亮、移动网络下载
 */
public class UISoftwareSetup extends BaseActivity {
	/** 字体大小级别1~5对应的字号（属性font_size） */
	private static final String[] SIZES = { "14", "16", "18", "20", "22" };
	/**
	 * Labels for levels 1 to 5, in the same order as SIZES.
	 */
	private static final String[] NAMES = { "小", "较小", "中", "较大", "大" };
	private TextView tvFontSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_software_setup);
		setTitle("软件设置");

		tvFontSize = (TextView) findViewById(R.id.softwareSetup_tvFontSize);
		tvFontSize.setText(NAMES[getLevel() - 1]);
		findViewById(R.id.softwareSetup_lltFontSize).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UISoftwareSetup.this, UIFontSize.class);
				intent.putExtra("fontSize", String.valueOf(getLevel()));
				startActivity(intent);
			}
		});
		bindCheckBox(R.id.softwareSetup_cbNight, "night_mode");
		bindCheckBox(R.id.softwareSetup_cbScreen, "chang_liang_screen");
		bindCheckBox(R.id.softwareSetup_cbGprs, "gprs_on");
	}

	private void bindCheckBox(int id, final String key) {
		CheckBox checkBox = (CheckBox) findViewById(id);
		// The checked state is set before the listener is attached, so loading it neither writes
		// the property nor refreshes the test page. A missing property reads as unchecked.
		checkBox.setChecked("true".equalsIgnoreCase(getContext().getProperty(key)));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				getContext().setProperty(key, String.valueOf(isChecked));
				updateTestPager();
			}
		});
	}

	/** 当前字体级别（1~5），默认18号为3 */
	final int getLevel() {
		// A font_size of "20" matches index 3 and gives level 4 (较大); an unset or unknown size
		// gives 3.
		String size = getContext().getProperty("font_size");
		for (int i = 0; i < SIZES.length; i++) {
			if (SIZES[i].equals(size))
				return i + 1;
		}
		return 3;
	}

	/** UIFontSize保存时调用，size为级别"1"~"5" */
	public void applyFontSize(String size) {
		// Text outside "1" to "5", or non-numeric text, throws before anything is saved.
		int level = Integer.parseInt(size);
		getContext().setProperty("font_size", SIZES[level - 1]);
		tvFontSize.setText(NAMES[level - 1]);
		updateTestPager();
	}

	/** 从做题页进入时，立即刷新做题页的字体和夜间模式 */
	final void updateTestPager() {
		// Refreshes only when the screen was opened with from=testPager and that page is still
		// open.
		if ("testPager".equals(getIntent().getStringExtra("from"))) {
			UITestPager pager = (UITestPager) AppManager.getAppManager().getActivity(UITestPager.class);
			if (pager != null) {
				pager.updateUISetting();
			}
		}
	}
}
