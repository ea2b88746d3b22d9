/*
 * Fetches the about-us content: the request URL is built from a string resource by
 * ApiUtils.formatUrl, logged, and sent as a GET whose result goes to the caller's handler.
 */
package com.fenvatec.ksbao.service;

import android.util.Log;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;
import com.fenvatec.ksbao.util.ApiUtils;

/**
 * <p>Title: 关于我们</p>
* @Package com.fenvatec.ksbao.service
 */
public class AboutService extends AbstractHttpService {
	private static final long serialVersionUID = 986855455667633L;
	private static final String TAG = AboutService.class.getName();

	public void getAboutUs(AsyncHttpResponseHandler mHandler) {
		String url = ApiUtils.formatUrl(getContext(), R.string.get_about_us);
		Log.i(TAG, "request: " + url);
		get(url, mHandler);
	}
}
