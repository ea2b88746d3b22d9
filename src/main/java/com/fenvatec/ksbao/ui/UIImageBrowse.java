/*
 * Shows a local image file in a zoomable WebView. The file path comes from the "imageName" intent
 * extra and is loaded at 70% initial scale with built-in zoom controls. A fallback drawable is
 * fetched into a local variable, but only the WebView shows anything.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.ui.extend.BaseActivity;

/**图片浏览
 *  */
public class UIImageBrowse extends BaseActivity {

	private WebView webViewImage = null; // 显示图形的控件

	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_image_browse);

		webViewImage = (WebView) findViewById(R.id.wv_image);

		// 获得它的调用者Intent里面传来的数据
		Intent i = getIntent();
		String imageName = i.getStringExtra("imageName");

		Drawable image = null;

		if (image == null)
			// 调入默认的图形
			image = getResources().getDrawable(R.drawable.failed2load);

		webViewImage.setInitialScale(70); // 设置缩放级别
		// 设置可以支持缩放
		webViewImage.getSettings().setBuiltInZoomControls(true);
		webViewImage.getSettings().setSupportZoom(true);
		webViewImage.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		webViewImage.loadUrl("file://" + imageName);
	}
}
