/*
 * Lists the chapters that have wrong answers and opens the wrong-topic list for the chapter the
 * user picks. The chapter list is requested from ExamController in onCreate and again in every
 * onResume, so a first start sends two requests; each result arrives as a Message in
 * handleMessage, which switches between the empty-state views and the list. Each row is a map
 * whose "Subject" and "TestNum" values fill the row, and whose "Subject", "TestNum" and "SbjId"
 * values go into the intent for UIWrongRedoTestList.
 */
package com.fenvatec.ksbao.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.ExamController;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;

import java.util.List;
import java.util.Map;

public class UIWrongRedoSubjects extends BaseActivity {
	private ListView listView;
	private TextView tvNoData;
	private ImageView imageErrorLogo;
	ExamController controller;
	private ProgressDialog waitDialog;
	private Handler handler = new IncomingHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is in place when the base class's onCreate runs.
		customTitleSupported = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_wrong_redo_sub);
		initUI();
		getList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getList();
	}

	private void initUI() {
		controller = getContext().getComponent(
				ExamController.class);
		listView = (ListView) findViewById(R.id.uiWrongReDoSub_listView);
		tvNoData = (TextView) findViewById(R.id.uiWrongReDoSub_tvNoData);
		imageErrorLogo = (ImageView) findViewById(R.id.error_logo);
		waitDialog = UIHelper.showWaitDialog(this, null);
	}

	private void getList() {
		controller.getWrongRedoChapter(handler);
		waitDialog.show();
	}

	@Override
	public void handleMessage(Message msg) {
		// Code 1 carries the chapter list, -4 an AppException, and any other code a String to
		// toast.
		if (msg.what == 1) {
			List<Map<String, String>> list = (List<Map<String, String>>) msg.obj;
			// An empty list hides the ListView and shows the no-data text and error logo instead.
			if (list.size() == 0) {
				tvNoData.setVisibility(View.VISIBLE);
				imageErrorLogo.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				tvNoData.setVisibility(View.GONE);
				imageErrorLogo.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				createList(list);
			}
		} else if (msg.what == -4)
			((AppException) msg.obj).makeToast(getContext());
		else
			UIHelper.toastMessage(getContext(), (String) msg.obj);
		
		if (waitDialog.isShowing())
			waitDialog.cancel();
	}

	private void createList(final List<Map<String, String>> list) {
		SimpleAdapter listItemAdapter = new SimpleAdapter(getContext(), list,
				R.layout.item_wrong_redo_sub_list, new String[] {
						"Subject", "TestNum" }, new int[] {
						R.id.itemWrongRedo_tvTitle,
						R.id.itemWrongRedo_tvTestNum });

		listView.setAdapter(listItemAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The "TestNum" string is turned into a number by the controller; zero or less
				// shows a toast and opens nothing.
				if (controller.getIntTestNum(list.get(position).get("TestNum")) <= 0)
					UIHelper.toastMessage(UIWrongRedoSubjects.this, "该章节目前没有错题");
				else {
					Intent intent = new Intent(UIWrongRedoSubjects.this,
							UIWrongRedoTestList.class);
					intent.putExtra("sbjId", list.get(position).get("SbjId"));
					intent.putExtra("title", list.get(position).get("Subject"));
					intent.putExtra("testNum", list.get(position).get("TestNum"));
					intent.putExtra("redoKind", UIWrongRedo.WRONG_REDO_SUBJECT);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Public hook that reloads the chapter list.
	 */
	public void callbackRefresh() {
		getList();
	}
}
