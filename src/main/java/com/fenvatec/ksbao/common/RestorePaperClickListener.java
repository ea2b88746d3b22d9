/*
 * Dialog button handler that restores a saved exam paper, launching the test pager screen from the
 * given activity with a restore marker.
 */
package com.fenvatec.ksbao.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.ui.UITestPager;

/**
 * 恢复试卷
 *
 */
class RestorePaperClickListener implements android.content.DialogInterface.OnClickListener 
{
	private final Activity ui;
	private final AppContext appContext;
	private final ExamPaper examPaper;
	
	RestorePaperClickListener(Activity activity, AppContext context, ExamPaper paper) 
	{
		ui = activity;
		this.appContext = context;
		this.examPaper = paper;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		intent.setClass(ui, UITestPager.class);
		intent.putExtra("record", "恢复");
		// The paper goes on the shared app context, not into the intent, so it is set before the
		// screen starts.
		appContext.setExamPaper(examPaper);
		ui.startActivity(intent);		//开启恢复试卷activity
	}
}
