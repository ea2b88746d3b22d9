package com.fenvatec.ksbao.ui;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.ExamGuideController;
import com.fenvatec.ksbao.service.ExamGuideService;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;

import org.json.JSONObject;

/**
 * 考试指南文章内容（extra id 为文章TID；没有id时按标题title查找）
 */
public class UIExamGuideContent extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_exam_guide_content);
		String title = getIntent().getStringExtra("title");
		setTitle(title);
		webView = (WebView) findViewById(R.id.examGuideContent_webView);

		// With an id extra, the article is fetched asynchronously; the id must parse as a long.
		// Without one, the body is looked up synchronously by title.
		String id = getIntent().getStringExtra("id");
		if (id != null) {
			ExamGuideController controller = getContext().getComponent(ExamGuideController.class);
			controller.getExamGuideContent(Long.parseLong(id), new IncomingHandler(this));
		} else {
			String body = null;
			try {
				String content = getContext().getComponent(ExamGuideService.class).getEGuideContent(title);
				// get returns JSONObject.NULL for a JSON null, and its string form is "null", so
				// below it is handled like a missing body. Any failure leaves body null.
				body = new JSONObject(content).get("Body").toString();
			} catch (Exception e) {
				// 没有该标题的内容
			}
			showContent(body == null || body.equals("null") ? "没有找到相关内容" : body);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			showContent(msg.obj.toString());
			break;
		case -2:
			UIHelper.toastMessage(getContext(), R.string.load_error);
			break;
		case -4:
			((AppException) msg.obj).makeToast(getContext());
			break;
		}
	}

	/**
	 * Loads the text as UTF-8 HTML with no base URL.
	 */
	final void showContent(String content) {
		webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
	}
}
