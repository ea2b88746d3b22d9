/*
 * Sends the caller's update-check body as a UTF-8 text/json POST to the check-update URL from
 * resources. When ApiUtils.isDomain is false it uses ApiUtils.UPDATE_URL instead, and the response
 * goes to the caller's handler.
 */
package com.fenvatec.ksbao.service;

import android.util.Log;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;
import com.fenvatec.ksbao.util.ApiUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * 更新服务
 *
 */
public class UpdateService extends DownloadService {
	private static final long serialVersionUID = 1343200110489112350L;
	public static final String TAG = UpdateService.class.getName();

	/**
	 * 请求检查更新接口
	 * 
	 * @param requestUpdateString
	 * @param handler
	 */
	public void checkUpdate(String requestUpdateString,
			AsyncHttpResponseHandler handler) {
		String urlString = getContext().getString(R.string.post_check_update);
		if (!ApiUtils.isDomain) {
			urlString = ApiUtils.UPDATE_URL;
		}
		Log.i(TAG, "request: " + urlString + " content:" + requestUpdateString);
		StringEntity stringEntity = null;
		try {
			// If UTF-8 is rejected, the error is only logged and post is called with a null
			// entity.
			stringEntity = new StringEntity(requestUpdateString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "", e);
		}
		post(urlString, stringEntity, "text/json", handler);
	}
}
