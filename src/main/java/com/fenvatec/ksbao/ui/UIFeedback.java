package com.fenvatec.ksbao.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.FeedbackController;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;
import com.fenvatec.ksbao.ui.widget.pull.PullToRefreshWebView;

/**
 * Shows the user's feedback thread in a WebView above a text box for sending new feedback.
 */
@SuppressLint("SetJavaScriptEnabled") 
public class UIFeedback extends BaseActivity {

	PullToRefreshWebView mPullRefreshWebView;
	private WebView wvFeedback;
	EditText etFeedback;
	private Button btnFeedback;
	FeedbackController controller;
	ProgressDialog waitDialog;
	
	Handler handler = new IncomingHandler(this);
	
	/**
	 * what 1 means the submit succeeded: the page reloads and the box is cleared. -4 and -2 toast
	 * an error.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			loadFeedbackPage(getContext().getSession().getUser().getUsername());
			etFeedback.setText("");
			Toast.makeText(getApplicationContext(), "您提交的意见我们已收到,谢谢!",
					Toast.LENGTH_SHORT).show();
			break;
		case -4:
			AppException exception = (AppException) msg.obj;
			exception.makeToast(getContext());
			break;
		case -2:
			String message = msg.obj.toString();
			UIHelper.toastMessage(getContext(), message);
			break;
		default:
			break;
		}
		// waitDialog is created by the submit click, the only shown sender of messages to this
		// handler.
		if (waitDialog.isShowing()) {
			waitDialog.cancel();// 隐藏等待窗口
		}
	}
	
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			waitDialog = UIHelper.showWaitDialogInsert(UIFeedback.this, null);//显示进度对话框
			// The device brand is sent with each submission.
			String tag=Build.BRAND;
			controller.getfeedback(0, etFeedback.getText() + "", "", tag, handler);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_feedback);
		// Pans the window so the soft keyboard does not hide the input box.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		controller = getContext().getComponent(FeedbackController.class);
		init();
	}
	
	private void init() {
		mPullRefreshWebView = (PullToRefreshWebView) super
				.findViewById(R.id.pull_refresh_webview);

		wvFeedback = mPullRefreshWebView.getRefreshableView();
		wvFeedback.setWebViewClient(new SampleWebViewClient());

		loadFeedbackPage(getContext().getSession().getUser().getUsername());
		
		etFeedback = (EditText) findViewById(R.id.etFeedback);
		btnFeedback = (Button) findViewById(R.id.btnFeedback);		
		btnFeedback.setOnClickListener(myOnClickListener);
	}
	
	/**
	 * Replaces the chrome client on each call. The title shows load progress, and pull-to-refresh
	 * ends at 100%.
	 */
	private void loadFeedbackPage(String username) {
		wvFeedback.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView webview, int progress) {
				TextView title = getTitleView();
				title.setText("");
				if (progress != 100)
					title.append("意见反馈 " + "加载中 " + progress + "%");
				else
					title.append("意见反馈 ");
				if (progress == 100)
					mPullRefreshWebView.onRefreshComplete();
			}
		});

		wvFeedback.getSettings().setJavaScriptEnabled(true);

		wvFeedback.getSettings().setBuiltInZoomControls(false);// 关闭WebView缩放
		wvFeedback.getSettings().setSupportZoom(false);
		// 设置webView自适应屏幕大小
		WebSettings webSettings = wvFeedback.getSettings();
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		webSettings.setUseWideViewPort(true); // 使用宽视口
		
		// Uri.encode keeps characters such as & or spaces in the username from breaking the query
		// string.
		wvFeedback.loadUrl("http://feedback.app-host.example/feedback/iPhoneFeedbackChat.aspx?username="
				+ Uri.encode(username) + "&terminal=android");
		wvFeedback.requestFocus();
	}
	
	static class SampleWebViewClient extends WebViewClient {
		/**
		 * Loading the URL here and returning true keeps navigation inside this WebView instead of
		 * handing it to a browser.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

}
