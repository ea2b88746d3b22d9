/*
 * Shows the province names from the region_provinces string array and, on tap, writes the chosen
 * name into the session user before closing.
 */
package com.fenvatec.ksbao.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.ui.extend.BaseActivity;

/**
 * 选择地区：选中的地区存入当前用户，UIPersonalDataAccording返回时读取并提交
 */
public class UIRegion extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_region);
		setTitle("选择地区");

		// final so the click listener indexes the same array the adapter displays; position maps
		// directly to an array entry.
		final String[] regions = getResources().getStringArray(R.array.region_provinces);
		ListView listView = (ListView) findViewById(R.id.region_listView);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, regions));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Requires a logged-in session user; the change lives only on that in-memory User
				// object until another screen submits it.
				getContext().getSession().getUser().setRegion(regions[position]);
				// 不设置RESULT_OK：请求码1与拍照的请求码相同
				finish();
			}
		});
	}
}
