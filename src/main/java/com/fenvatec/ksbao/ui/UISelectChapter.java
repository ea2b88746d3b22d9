package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.ExamMode;
import com.fenvatec.ksbao.bean.TestKind;
import com.fenvatec.ksbao.common.ExamHelper;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.util.UMengUtil;

/**
 * 选择章节
 */
public class UISelectChapter extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_select_chapter);
		initUI();
	}

	private void initUI() {
		btnChapterPractice = (Button) findViewById(R.id.select_chapter_btnChapterPractice);
		btnQuickPractice = (Button) findViewById(R.id.select_chapter_btnQuickPractice);
		btnChapterTest = (Button) findViewById(R.id.select_chapter_btnChapterTest);
		btnChapterTest.setOnClickListener(clickListener);
		btnQuickPractice.setOnClickListener(clickListener);
		btnChapterPractice.setOnClickListener(clickListener);

	}

	/**
	 * One intent field is shared by all branches and dialog callbacks; each path assigns a new
	 * Intent before using it.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		Intent intent = null;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 章节练习
			case R.id.select_chapter_btnChapterPractice:
				UMengUtil.onEvent(UISelectChapter.this,
						"ChapterCategoryNormal");

				// Without login, chapter practice skips the history prompt and opens at once; the
				// other buttons have no such check.
				if (!getContext().getSession().isLogin()) {
					intent = new Intent(UISelectChapter.this,
							UIChapterCategory.class);
					intent.putExtra("examMode", ExamMode.Exercise);
					intent.putExtra("testKind", TestKind.ChapterTest.getValue());
					startActivity(intent);
					break;
				}
				// When showHistory returns false, the category screen is opened here. Otherwise
				// the passed callback opens it, so both intents must carry the same extras.
				if (!ExamHelper.showHistory(getContext(),
						UISelectChapter.this,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								intent = new Intent(UISelectChapter.this,
										UIChapterCategory.class);
								intent.putExtra("examMode", ExamMode.Exercise);
								intent.putExtra("testKind",
										TestKind.ChapterTest.getValue());
								startActivity(intent);
							}
						}, TestKind.ChapterTest)) {
					intent = new Intent(UISelectChapter.this,
							UIChapterCategory.class);
					intent.putExtra("examMode", ExamMode.Exercise);
					intent.putExtra("testKind", TestKind.ChapterTest.getValue());
					startActivity(intent);
				}

				break;
			// 快速做题
			case R.id.select_chapter_btnQuickPractice:
				UMengUtil.onEvent(UISelectChapter.this, "ChapterQuickExercises");

				if (!ExamHelper.showHistory(getContext(),
						UISelectChapter.this,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								intent = new Intent(UISelectChapter.this,
										UIChapterCategory.class);
								// Quick practice uses Browse mode with QuickTest and names
								// UIChapterQuickExercises as redirectTo.
								intent.putExtra("examMode", ExamMode.Browse);
								intent.putExtra("testKind",
										TestKind.QuickTest.getValue());
								intent.putExtra("redirectTo",
										UIChapterQuickExercises.class);
								startActivity(intent);
							}
						}, TestKind.QuickTest)) {
					intent = new Intent(UISelectChapter.this,
							UIChapterCategory.class);
					intent.putExtra("examMode", ExamMode.Browse);
					intent.putExtra("testKind", TestKind.QuickTest.getValue());
					intent.putExtra("redirectTo",
							UIChapterQuickExercises.class);
					startActivity(intent);
				}

				break;
			// 章节考试
			case R.id.select_chapter_btnChapterTest:
				UMengUtil.onEvent(UISelectChapter.this, "ChapterExam");
				if (!ExamHelper.showHistory(getContext(),
						UISelectChapter.this,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								intent = new Intent(UISelectChapter.this,
										UIChapterCategory.class);
								// Chapter test uses Examination mode with ChapterCheck.
								intent.putExtra("examMode", ExamMode.Examination);
								intent.putExtra("testKind",
										TestKind.ChapterCheck.getValue());
								startActivity(intent);
							}
						}, TestKind.ChapterCheck)) {

					intent = new Intent(UISelectChapter.this,
							UIChapterCategory.class);
					intent.putExtra("examMode", ExamMode.Examination);
					intent.putExtra("testKind",
							TestKind.ChapterCheck.getValue());
					startActivity(intent);
				}
				break;
			}
		}
	};

	private Button btnChapterPractice, btnQuickPractice, btnChapterTest;
}
