/*
 * Shows the user's feedback records in a list loaded through FeedbackController, with a wait
 * dialog while each request runs. Results arrive in handleMessage: code 1 fills the list with an
 * adapter that can delete entries, and any other code swaps the list for an error prompt and logo.
 * Delete results go to deleteResultHandler, which reloads through init on success.
 */
package com.fenvatec.ksbao.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.FeedbackController;
import com.fenvatec.ksbao.ui.adapter.FeedbackrecordAdapter;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;

import java.util.List;
import java.util.Map;

public class UIFeedbackRecord extends BaseActivity {

	private FeedbackController controller;
	private ListView feedbackList;
	private List<Map<String,String>> list;
	private TextView tVPrompt;
	private ImageView imageErrorLogo;
	private ProgressDialog waitDialog;// 等待窗口
	
	private Handler handler = new IncomingHandler(this);
	
	/**
	 * Code 1 reruns init, which shows a new wait dialog and requests the list again; any other
	 * code only shows a toast.
	 */
	private Handler deleteResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				init();
			} else {
				UIHelper.toastMessage(getContext(), "删除失败！");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_feedback_record);
		controller = getContext().getComponent(FeedbackController.class);
		init();
	}
	
	/**
	 * Closes the wait dialog after either outcome, relying on init having set waitDialog before
	 * the request.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			list = (List<Map<String,String>>) msg.obj;
			FeedbackrecordAdapter adapter = new FeedbackrecordAdapter(this,list,controller,deleteResultHandler);
			feedbackList.setAdapter(adapter);
		}else{
			tVPrompt.setVisibility(View.VISIBLE);
			imageErrorLogo.setVisibility(View.VISIBLE);
			feedbackList.setVisibility(View.GONE);
		}
		if (waitDialog.isShowing()) {
			waitDialog.cancel();// 隐藏等待窗口
		}
	}

	/**
	 * Looks up the views and starts a fresh load; called at startup and after every successful
	 * delete.
	 */
	final void init() {
		feedbackList = (ListView) findViewById(R.id.listView1);
		tVPrompt = (TextView) findViewById(R.id.textView);
		imageErrorLogo = (ImageView) findViewById(R.id.error_logo);
		waitDialog = UIHelper.showWaitDialog(UIFeedbackRecord.this, null);// 显示进度对话框
		controller.getFeedbackrecord(handler);
	}
}
