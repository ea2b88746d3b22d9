/*
 * Shows the score and answer counts once a paper is handed in, taking the paper from an open
 * UITestPager or from the context. For chapter practice by a logged-in user, it also saves a
 * right/total summary and updates an open UIChapterCategory. The two buttons switch the open test
 * page to review or to redoing wrong answers, then close this screen.
 */
package com.fenvatec.ksbao.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppManager;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.bean.TestKind;
import com.fenvatec.ksbao.controller.ExamController;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.util.StringUtils;

import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 交卷后的成绩页：得分及答题情况，可查看解析或重做
 */
public class UITestResult extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_test_result);
		String subjectsName = getIntent().getStringExtra("subjectsName");
		setTitle(StringUtils.isEmpty(subjectsName) ? "考试结果" : subjectsName);

		final UITestPager pager = (UITestPager) AppManager.getAppManager().getActivity(UITestPager.class);
		// Uses the paper of a still-open UITestPager first, then the one kept on the context.
		ExamPaper paper = pager != null ? pager.examPaper : getContext().getExamPaper();

		// Shows at most one decimal, so 80.0 appears as 80 and 72.5 as 72.5.
		DecimalFormat df = new DecimalFormat("#.#");
		int total = paper.getTopicList().size();
		int right = paper.getRightTopic().size();
		((TextView) findViewById(R.id.testResult_tvScore)).setText("得分：" + df.format(paper.getSore())
				+ "分（总分" + df.format(paper.getTotalScore()) + "分）");
		((TextView) findViewById(R.id.testResult_tvInfo)).setText("共" + total + "题，已做"
				+ paper.getDoneTopic().size() + "题，答对" + right + "题，答错" + paper.getWrongTopic().size()
				+ "题，未做" + paper.getUndoTopic().size() + "题");

		// 章节练习记下答题情况，章节列表中显示
		if (paper.getTestKind() == TestKind.ChapterTest.getValue() && getContext().getSession().isLogin()) {
			// With 8 right out of 10, the summary becomes 答对8题/共10题; it is saved with the answers
			// and shown in the chapter list.
			paper.setSubname("答对" + right + "题/共" + total + "题");
			try {
				getContext().getComponent(ExamController.class).saveToAnser(paper);
			} catch (IOException e) {
				// A failed save is only logged, and the result page still shows.
				Log.e(TAG, "保存答题记录失败", e);
			}
			UIChapterCategory category = (UIChapterCategory) AppManager.getAppManager().getActivity(UIChapterCategory.class);
			if (category != null) {
				category.changeColor(paper.getId(), paper.getSubname());
			}
		}

		findViewById(R.id.testResult_btnAnalysis).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without an open UITestPager, both buttons simply close this page.
				if (pager != null) {
					pager.setRedoMode();
				}
				finish();
			}
		});
		findViewById(R.id.testResult_btnRedo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pager != null) {
					pager.wrongRedo();
				}
				finish();
			}
		});
	}
}
