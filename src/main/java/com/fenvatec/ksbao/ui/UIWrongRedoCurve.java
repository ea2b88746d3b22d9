/*
 * Lists subjects with their wrong-question counts from the curve-based list, as a child page
 * inside UIWrongRedo. getList asks ExamController for the data, passing handler, and shows the
 * wait dialog. handleMessage receives the reply and createList binds it to the ListView. Tapping a
 * subject that has questions opens UIWrongRedoTestList with that subject and WRONG_REDO_CURVE as
 * redoKind.
 */
package com.fenvatec.ksbao.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.ExamController;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;

import java.util.List;
import java.util.Map;

/**
 * 错题重做 按错题曲线
 */
public class UIWrongRedoCurve extends BaseActivity {
	ExamController controller;
	private ProgressDialog waitDialog;
	private ListView listView;
	private Handler handler = new IncomingHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Cleared before super.onCreate runs; this page sits inside UIWrongRedo, which sets its
		// own title bar.
		customTitleSupported = false;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ui_wrong_redo_sub);
		initUI();
		getList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate on first start, so the list is requested twice then. On
		// later returns, such as coming back from the test list, the counts are reloaded.
		getList();
	}

	private void initUI() {
		controller = getContext().getComponent(ExamController.class);
		listView = (ListView) findViewById(R.id.uiWrongReDoSub_listView);
		// The dialog is created once here and shown again on each getList call.
		waitDialog = UIHelper.showWaitDialog(this, null);
	}

	private void getList() {
		controller.getWrongRedoCurveList(handler);
		waitDialog.show();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// Code 1 carries the list and -4 an AppException; any other code is cast to a message
			// string.
			List<Map<String, String>> list = (List<Map<String, String>>) msg.obj;

			createList(list);
			break;
		case -4:
			((AppException) msg.obj).makeToast(getContext());
			break;
		default:
			UIHelper.toastMessage(getContext(), (String) msg.obj);
			break;
		}
		if (waitDialog.isShowing()) {
			waitDialog.cancel();
		}
	}

	private void createList(final List<Map<String, String>> list) {
		// Only Subject and TestNum are shown. SbjId comes from the same map when an item is
		// tapped.
		SimpleAdapter adapter = new SimpleAdapter(getContext(), list, R.layout.item_wrong_redo_sub_list,
				new String[] { "Subject", "TestNum" }, new int[] { R.id.itemWrongRedo_tvTitle, R.id.itemWrongRedo_tvTestNum, });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// TestNum arrives as a string. A count of zero or less shows a toast naming the
				// subject instead of opening the test list.
				int testNum = controller.getIntTestNum(list.get(position).get("TestNum"));
				if (testNum <= 0) {
					UIHelper.toastMessage(UIWrongRedoCurve.this, list.get(position).get("Subject") + "没有错题");
				} else {
					Intent intent = new Intent(UIWrongRedoCurve.this, UIWrongRedoTestList.class);
					intent.putExtra("sbjId", list.get(position).get("SbjId"));
					intent.putExtra("title", list.get(position).get("Subject"));
					intent.putExtra("testNum", list.get(position).get("TestNum"));
					intent.putExtra("redoKind", UIWrongRedo.WRONG_REDO_CURVE);
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * Reloads the list on request, showing the wait dialog again.
	 */
	public void callbackRefresh() {
		getList();
	}
}
