/*
 * Pull-to-refresh wrapper around a plain WebView, where a pull reloads the current page.
 */
package com.fenvatec.ksbao.ui.widget.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 下拉时重新加载页面
		setOnRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				// The header stays shown, and further pulls are ignored, until some caller invokes
				// onRefreshComplete.
				getRefreshableView().reload();
			}
		});
	}

	@Override
	protected WebView createRefreshableView(Context context, AttributeSet attrs) {
		return new WebView(context);
	}
}
