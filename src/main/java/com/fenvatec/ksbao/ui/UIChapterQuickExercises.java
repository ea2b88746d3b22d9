/*
 * Lists every question of the exam paper held in AppContext through TestBrowseListAdapter and
 * opens UITestPager in Browse mode at the tapped row. The paper is read once in onCreate and kept
 * in a field for the click handler.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.ExamMode;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.ui.adapter.TestBrowseListAdapter;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.util.StringUtils;

/**
 * 快速学习：列出章节试题及答案，点击进入解析页
 */
public class UIChapterQuickExercises extends BaseActivity {
	private ExamPaper paper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_chapter_quick_exercises);

		// UIChapterCategory把试题放在AppContext中
		paper = getContext().getExamPaper();
		// The paper must already be set; a null paper makes this getName call throw.
		setTitle(StringUtils.isEmpty(paper.getName()) ? "快速学习" : paper.getName());

		ListView listView = (ListView) findViewById(R.id.quickExercises_listView);
		listView.setAdapter(new TestBrowseListAdapter(paper, this, 1, paper.getTopicList().size()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stores the paper back into the shared slot right before launching, so the next
				// screen finds this paper even if the slot was replaced while this list was open;
				// position becomes the start index.
				getContext().setExamPaper(paper);
				Intent intent = new Intent(UIChapterQuickExercises.this, UITestPager.class);
				intent.putExtra("index", position);
				intent.putExtra("examMode", ExamMode.Browse);
				intent.putExtra("title", "快速学习");
				startActivity(intent);
			}
		});
	}
}
