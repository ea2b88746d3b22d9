/*
 * Lists the user's saved exam records and lets them reopen one for review or delete one. The list
 * is filled from ExamController only when the session is logged in; otherwise, or when there are
 * no records, a prompt and error image take its place. A tap loads the full paper on a background
 * task and opens UITestPager in Browse mode. A long press asks for confirmation, deletes through
 * the controller and reloads. Records are keyed by the millisecond value of their reply start
 * time.
 */
package com.fenvatec.ksbao.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.ExamMode;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.ExamController;
import com.fenvatec.ksbao.ui.adapter.LearnRecordAdapter;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.util.TaskUtil;

import java.util.List;

public class UILearnRecord extends BaseActivity {

	private ListView lvRecord;
	private TextView tVPrompt;
	private ImageView imageErrorLogo;

	/**
	 * Backs the adapter; positions from the click listeners index into it, so it must match what
	 * the adapter shows.
	 */
	List<ExamPaper> examPapers;
	ExamController controller;
	private LearnRecordAdapter recordAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_learn_record);
		
		controller = getContext().getComponent(ExamController.class);
		
		initUI();
		if(getContext().getSession().isLogin()){
			 this.initData();
		} else {
			lvRecord.setVisibility(View.GONE);
			tVPrompt.setVisibility(View.VISIBLE);
			imageErrorLogo.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the list loads there too, and it reloads
		// each time the screen returns to the front, for example after UITestPager.
		if(getContext().getSession().isLogin()){
			 this.initData();
		} else {
			lvRecord.setVisibility(View.GONE);
			tVPrompt.setVisibility(View.VISIBLE);
			imageErrorLogo.setVisibility(View.VISIBLE);
		}
	}

	
	final void initData(){
			// A fresh adapter is built on every call, so the view reflects the controller's
			// current list; null and empty both show the prompt.
			examPapers = controller.getRecordList();
			recordAdapter = new LearnRecordAdapter(this, examPapers);
			lvRecord.setAdapter(recordAdapter);
			if (examPapers != null && examPapers.size() > 0) {
				System.out.println("kjrewpeor");
				lvRecord.setVisibility(View.VISIBLE);
				tVPrompt.setVisibility(View.GONE);
				imageErrorLogo.setVisibility(View.GONE);
			} else {
				System.out.println("sdfssdfals;jdf");
				lvRecord.setVisibility(View.GONE);
				tVPrompt.setVisibility(View.VISIBLE);
				imageErrorLogo.setVisibility(View.VISIBLE);
			}
	}

	private void initUI(){
        tVPrompt=(TextView)findViewById(R.id.prompt);
        imageErrorLogo=(ImageView)findViewById(R.id.error_logo);
        lvRecord=(ListView)findViewById(R.id.lv_record);
        lvRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				final ProgressDialog dialog = UIHelper.showWaitDialog(UILearnRecord.this, null);
				// The key is read on the main thread before the task starts.
				final long time = examPapers.get(position).getReplyStartTime().getTime();
				TaskUtil.submit(new Runnable() {
					@Override
					public void run() {
						ExamPaper examPaper =controller.loadFromRecord(time);
						// Reuses this activity's own intent, so any extras it came with travel
						// along with the paper, its time key and Browse mode.
						Intent intent = getIntent();
        				intent.setClass(UILearnRecord.this, UITestPager.class);
        				intent.putExtra("examPaper", examPaper);
        				intent.putExtra("createTime", time);
        				intent.putExtra("examMode", ExamMode.Browse);
        				startActivity(intent);
        				dialog.dismiss();
					}
				});
			}
        	
        }
        );
        lvRecord.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						UILearnRecord.this);
				builder.setTitle("提示");
				builder.setMessage("你确定删除该记录吗？");
				builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletes the stored record by its time key and drops it from the local
						// list, then initData fetches the list again from the controller.
						controller.delRecord(examPapers.get(position).getReplyStartTime().getTime());
						examPapers.remove(position);
						initData();
					}
				});
				builder.setNegativeButton(R.string.cancel, null);
				builder.show();
				// consume the long press so the item click does not also open the record
				return true;
			}
		});
	}
}
