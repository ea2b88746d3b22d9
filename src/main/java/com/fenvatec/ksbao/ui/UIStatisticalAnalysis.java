/*
 * Shows overall and per-chapter progress in a list. It shows a wait dialog, asks
 * StatanalController for the data, and fills the list from the reply that arrives in handleMessage
 * through IncomingHandler.
 */
package com.fenvatec.ksbao.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.StatanalController;
import com.fenvatec.ksbao.ui.adapter.StatanalAdapter;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;

import java.util.List;
import java.util.Map;

/**
 * 统计分析：总进度及各章节的完成度、正确率
 */
public class UIStatisticalAnalysis extends BaseActivity {
	private ListView listView;
	private ProgressDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_statistical_analysis);
		setTitle("统计分析");

		listView = (ListView) findViewById(R.id.statisticalAnalysis_listView);
		waitDialog = UIHelper.showWaitDialog(this, null);
		StatanalController controller = getContext().getComponent(StatanalController.class);
		controller.getStatanal(new IncomingHandler(this));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// obj is a list of string maps, one per row.
			listView.setAdapter(new StatanalAdapter(this, (List<Map<String, String>>) msg.obj));
			break;
		case 10:
			// On 10, only the no-data text is made visible, and the list stays empty.
			findViewById(R.id.statisticalAnalysis_tvNoData).setVisibility(View.VISIBLE);
			break;
		case -2:
			UIHelper.toastMessage(getContext(), msg.obj.toString());
			break;
		case -4:
			((AppException) msg.obj).makeToast(getContext());
			break;
		}
		// The wait dialog closes after every reply, including codes not listed here.
		if (waitDialog.isShowing()) {
			waitDialog.cancel();
		}
	}
}
