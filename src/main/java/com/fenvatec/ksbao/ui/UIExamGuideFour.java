/*
 * Shows a flat list of exam-guide entries that the caller passes as the "list" extra, with the
 * "title" extra as the screen title. Each entry's name is mapped to the row text through a
 * SimpleAdapter. Tapping a row opens UIExamGuideContent titled with that row's text.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.ExamGuide;
import com.fenvatec.ksbao.ui.extend.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UIExamGuideFour extends BaseActivity {

	private ListView eGuideListView;
	private List<ExamGuide> eGlist;
	private Intent eGuideIntent;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_exam_guide_four);
		eGuideIntent = getIntent();
		// Read before changeTitle, which appends this value to the title bar.
		title = eGuideIntent.getStringExtra("title");
		changeTitle();
		init();

	}

	private void init() {

		eGuideListView = (ListView) findViewById(R.id.listView1);
		// The "list" extra must be present, because its size drives the loop below.
		eGlist = (List<ExamGuide>) eGuideIntent.getSerializableExtra("list");// 获取上个界面传入的数据
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < eGlist.size(); i++) {// 数据遍历
			Map<String, Object> map = new HashMap<String, Object>();
			// The map key "title" matches the from-array given to SimpleAdapter, which binds it to
			// R.id.textView1.
			map.put("title", eGlist.get(i).getName());
			list.add(map);
		}
		SimpleAdapter listAdapter = new SimpleAdapter(UIExamGuideFour.this,
				list, R.layout.item_exam_guide_four, new String[] { "title" },
				new int[] { R.id.textView1 });
		eGuideListView.setAdapter(listAdapter);

		// 点击子条目进入具体页面
		eGuideListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The title comes from the row view's displayed text, not from eGlist.
				String titleName = ((TextView) v
						.findViewById(R.id.textView1)).getText().toString();
				Intent intent = new Intent(UIExamGuideFour.this,
						UIExamGuideContent.class);
				intent.putExtra("title", titleName);
				startActivity(intent);
			}

		});
	}

	private void changeTitle() {
		TextView tv = getTitleView();
		tv.setText("");
		tv.append(title);
		// Long titles are cut with an ellipsis at the end.
		tv.setEllipsize(TextUtils.TruncateAt.END);// 标题省略格式
	}

}
