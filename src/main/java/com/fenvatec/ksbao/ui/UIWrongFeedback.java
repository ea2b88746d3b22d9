/*
 * Collects an error report on one exam question and submits it through FeedbackController. The
 * question and a total arrive in the intent, and a radio group sets the error category held in
 * starSum. The submit button checks the free text, builds the message with getContent and sends it
 * with a device description, passing handler for the reply. handleMessage turns the reply code
 * into a toast, closes the page on success and dismisses the wait dialog opened at submit.
 */
package com.fenvatec.ksbao.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.Topic;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.FeedbackController;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;

/**
 * 错题反馈
 */
public class UIWrongFeedback extends BaseActivity {
	FeedbackController controller;
	Handler handler = new IncomingHandler(this);
	private Button btnSubmit;
	EditText edtRevampPropose;
	private TextView tvTestTitle;
	private int total;
	private Topic topic;
	private TextView feedbackRecord;
	private RadioGroup radioGroup;
	RadioButton radioBtn;
	private String starNum="其他；";
	/** <strong>类型</strong> */
	String starSum = "其他；"; // 默认 其他
	ProgressDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_wrong_feedback);

		getData();
		init();
	}

	private void getData() {
		topic = (Topic) getIntent().getSerializableExtra("topic");
		total = getIntent().getIntExtra("total", 0);
	}

	private void init() {
		controller = getContext().getComponent(FeedbackController.class);
	
		edtRevampPropose = (EditText) findViewById(R.id.edtRevampPropose);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(myOnClickListener);
		feedbackRecord = (TextView) findViewById(R.id.textView1);
		// Underlined so the record link reads as a link; tapping it opens UIFeedbackRecord.
		feedbackRecord.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		radioGroup = (RadioGroup) findViewById(R.id.wrongtype);
		// “其他” 选项
		radioBtn = (RadioButton) findViewById(R.id.RadioButton4);
		radioGroup.setOnCheckedChangeListener(myOnCheckedChangeListener);
		feedbackRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UIWrongFeedback.this, UIFeedbackRecord.class);
				startActivity(intent);

			}
		});
	}

	// 监听错题反馈按钮单选触发事件
	public RadioGroup.OnCheckedChangeListener myOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		/**
		 * @param group
		 * @param checkId
		 *            当前选中项ID
		 */
		@Override
		public void onCheckedChanged(RadioGroup group, int checkId) {
			// Each button maps to a fixed category label ending in a full-width semicolon. An
			// unknown id leaves the previous value in place.
			switch (checkId) {
			case R.id.RadioButton1:
				starSum = "试题有错字；";
				break;
			case R.id.RadioButton2:
				starSum = "试题重复啦；";
				break;
			case R.id.RadioButton3:
				starSum = "答案有误；";
				break;
			case R.id.RadioButton4:
				starSum = "其他；";
				break;
			default:
				break;
			}

		}
	};

	final String getContent() {
		 // Example: aid 42 with batch id 7 and text "typo" gives
		 // "AllTestId:42/R/NBatchId:7/R/Ntypo". The user's text is appended untrimmed after the
		 // two header fields.
		 String content = "AllTestId:" +topic.getAid() +
		 "/R/N"+"BatchId:" + controller.getBatchId(topic.getAid()) + "/R/N";

		return content + edtRevampPropose.getText().toString();
	}

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String proposeStr = edtRevampPropose.getText().toString();
			// Empty or whitespace-only text is rejected only when "other" is selected; with the
			// other three categories it may be blank.
			if (radioBtn.isChecked() && proposeStr.trim().equals("")) {
				UIHelper.toastMessage(getApplicationContext(), "反馈内容不能为空");
			} else {

				// Any slash is refused, whatever the category; the header fields built in
				// getContent are separated by markers that also contain slashes.
				if (proposeStr.trim().contains("/")) {
					UIHelper.toastMessage(getApplicationContext(), "非法字符");
				} else {
					String content = getContent();
					waitDialog = UIHelper.showWaitDialogInsert(UIWrongFeedback.this, null);
					// 获取手机型号,sdk版本号,操作系统版本
				
					String versionClientTxt = Build.MODEL + "," + Build.VERSION.SDK + "," + Build.VERSION.RELEASE;
				
					// The device string joins model, SDK level and release with commas, for
					// example "X1,19,4.4".
					controller.getfeedback(1, content, starSum, versionClientTxt, handler);
				}
			}

		}
	};

	@Override
	public void handleMessage(Message msg) {
		// Code 1 means success: a toast, then the page finishes. Code -2 carries a message string
		// and -4 an AppException that makes its own toast. Other codes reach only the dialog check
		// below.
		switch (msg.what) {
		case 1: // 提交成功
			UIHelper.toastMessage(getApplicationContext(), "您提交的错题反馈我们已收到,谢谢!");
			finish();
			break;

		case -2: // 系统错误
			UIHelper.toastMessage(getContext(), msg.obj.toString());
			break;
		case -4:// 抛出异常

			((AppException) msg.obj).makeToast(getContext());
			break;
		}

		// The wait dialog is closed after every reply, whatever its code.
		if (waitDialog.isShowing()) {
			waitDialog.cancel();
		}

	}
}
