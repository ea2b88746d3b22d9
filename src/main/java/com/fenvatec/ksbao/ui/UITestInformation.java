/*
 * Shows the page named by the "url" intent extra in a pull-to-refresh web view, with JavaScript,
 * zoom and wide-viewport fitting enabled. While loading, the title bar shows the progress
 * percentage; at 100 it shows a fixed title and ends the refresh indicator. The back key and the
 * title bar's left button both step back through page history and close the screen once there is
 * nothing to go back to.
 */
package com.fenvatec.ksbao.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.widget.pull.PullToRefreshWebView;

/**
 * 考试资讯页
 *
 */
public class UITestInformation extends BaseActivity {

	PullToRefreshWebView mPullRefreshWebView;
	private WebView webView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ui_test_information);
		mPullRefreshWebView=(PullToRefreshWebView) findViewById(R.id.pull_refresh_webview);
		webView=mPullRefreshWebView.getRefreshableView();
		webView.setWebViewClient(new UIFeedback.SampleWebViewClient());
		webView.getSettings().setBuiltInZoomControls(true);
		String url=getIntent().getStringExtra("url");
		loadPage(url);
	}

	@SuppressWarnings("deprecation")
	private void loadPage(String url){
		webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            	// The title is cleared before each append so only the latest text shows, e.g.
            	// progress 45 gives "加载中 45%".
            	TextView txt=getTitleView();
            	txt.setText("");
			if(newProgress!=100){
				txt.append("加载中 "+newProgress+"%");
            		} else {
            			txt.append("考试资讯");
				}
			// The refresh indicator stops only at full load, so a pull stays visible until the
			// page completes.
			if (newProgress == 100) {
				mPullRefreshWebView.onRefreshComplete();
			}
            }
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true); // 设置支持缩放
		webView.getSettings().setSupportZoom(true);
		WebSettings settings = webView.getSettings();
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		webView.loadUrl(url);
		webView.requestFocus();
	}
    /**
	 * 按键事件处理
	 * 重写返回键的监听（按返回键时，若页面是新页面则后退，若是首页则同点击返回按钮）
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and given the same handling as the left button; other keys fall
		// through to the default.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			titleBarForLeft(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    public void titleBarForLeft(View v) {
        // Falls back to finish when the web view is not set up yet or its history is empty.
        if (webView != null && webView.canGoBack())
            webView.goBack();
        else finish();
    }
}
