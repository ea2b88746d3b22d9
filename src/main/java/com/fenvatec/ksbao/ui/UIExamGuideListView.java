/*
 * Browses the exam-guide hierarchy one level at a time in a single ListView, loading each level
 * synchronously from ExamGuideController. Tapping a row asks the controller whether its id is a
 * content page; if so, it opens UIExamGuideContent, otherwise it loads that node's children.
 * recordList is a stack of (title, id) pairs, one per visited level, and pageNum tracks its size.
 * The Back key and the title bar's left button both call titleBarForRight, which pops a level and
 * reloads the parent, or finishes the screen at the root.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.controller.ExamGuideController;
import com.fenvatec.ksbao.ui.adapter.ExamGuideLVAdapter;
import com.fenvatec.ksbao.ui.extend.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考试指南文章分类和内容列表
 */
public class UIExamGuideListView extends BaseActivity {

	private List<Map<String, Object>> eGlist;// 列表信息
	private List<Map<String, Object>> recordList;
	private ListView eGuideListView;// uiexamguideFour的listview
	/**
	 * Kept equal to recordList.size(), so pageNum - 1 indexes the current level.
	 */
	private int pageNum = 0;// 记录用户进入页面的层级
	ExamGuideController controller;// 考试指南控制器

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_exam_guide_four);
		controller = getContext().getComponent(
				ExamGuideController.class);
		recordList = new ArrayList<Map<String, Object>>();
		changeTitle("考试指南");
		init();
	}

	private void init() {
		Map<String, Object> indMap;
		eGuideListView = (ListView) findViewById(R.id.listView1);
		// The root level is loaded with an empty parent id and true; againRet repeats this exact
		// call for the root.
		eGlist = controller.getExamGuideList("", true);// 整个目录数据（父结点id,判断是否显示目录结构）

		indMap = new HashMap<String, Object>();
		indMap.put("title", "考试指南");// 记录返回上个页面的父节点名称
		// An empty id marks the root entry, and againRet checks for it.
		indMap.put("id", "");// 记录返回上个
		recordList.add(indMap);
		pageNum = 1;// 用于判断返回条件
		listValue(eGlist);

	}

	/**
	 * Replaces the adapter and rebinds the click listener to this list, so positions refer to the
	 * rows of the level now shown.
	 */
	public void listValue(final List<Map<String, Object>> list) {// 数据加载

		ExamGuideLVAdapter adapter = new ExamGuideLVAdapter(
				UIExamGuideListView.this, list);
		eGuideListView.setAdapter(adapter);
		// 点击子条目进入具体页面
		eGuideListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long rowId) {
				String id = list.get(position).get("id").toString();// id值
				String value = list.get(position).get("title").toString();// listview点击的值
				// The id must be numeric text, since Long.valueOf throws NumberFormatException
				// otherwise.
				Boolean isContent = controller.isContent(Long.valueOf(id).longValue());// 判断是否为内容页面
				if (isContent) {
					Intent intent = new Intent(UIExamGuideListView.this,
							UIExamGuideContent.class);
					intent.putExtra("id", id);
					intent.putExtra("title", value);
					startActivity(intent);
				} else {
					againList(id, value);
				}
			}

		});

	}

	public void againList(String id, String title) {// 二次加载数据
		Map<String, Object> indMap;

		changeTitle(title);

		indMap = new HashMap<String, Object>();
		indMap.put("title", title);// 记录返回上个页面的父节点名称
		indMap.put("id", id);// 记录返回上个
		recordList.add(indMap);

		// Push first, then increment, so pageNum stays equal to recordList.size().
		pageNum++;

		eGlist = controller.getExamGuideList(id, false);// 调用数据

		listValue(eGlist);
	}

	public void againRet(String id, String title) {// 返回上个页面数据
		changeTitle(title);
		// The root reload uses the true flag, matching init; other levels use false, matching
		// againList.
		if (id.equals("")) {
			eGlist = controller.getExamGuideList("", true);
		} else {
			eGlist = controller.getExamGuideList(id, false);
		}
		listValue(eGlist);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			titleBarForRight(null);
		}
		// Returns false for every key.
		return false;
	}

	@Override
	public void titleBarForRight(View v) {
		// Example: at the root pageNum is 1; opening a folder makes it 2. Back drops pageNum to 1,
		// removes entry 1 and reloads entry 0, the root. Back again makes it 0 and finishes.
		pageNum--;
		if (pageNum <= 0) {// 返回页面到该集合第一个数据时点返回直接返回上个页面
			finish();
		} else {
			recordList.remove(pageNum);// 移除最新的一条数据
			againRet(recordList.get(pageNum - 1).get("id").toString(), recordList.get(pageNum - 1).get("title").toString());
		}

	}

	private void changeTitle(String title) {
		TextView tv = getTitleView();
		Button btn = getLeftButton();
		tv.setText("");
		tv.append(title);
		tv.setEllipsize(TextUtils.TruncateAt.END);// 标题显示格式（省略形式）
		// The left button gets a new listener on each title change and acts like the Back key.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleBarForRight(null);
			}
		});
	}

}
