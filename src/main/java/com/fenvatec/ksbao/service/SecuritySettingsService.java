/*
 * Sends a password change as a GET request whose URL is filled from a string resource with the old
 * and new passwords.
 */
package com.fenvatec.ksbao.service;

import android.util.Log;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;
import com.fenvatec.ksbao.util.ApiUtils;

/**
 * 提供修改密码服务的方法
 */
public class SecuritySettingsService extends AbstractHttpService {

	private static final long serialVersionUID = 2033059402881510987L;

	private static final String TAG = SubjectService.class.getName();

	/**
	 * 修改密码接口
	 * @param old_pass
	 * @param new_pass
	 * @param handler
	 */
	public void getChangePassword(String old_pass, String new_pass,
			AsyncHttpResponseHandler handler) {
		String url = ApiUtils.formatUrl(super.getContext(), R.string.get_change_password, old_pass, new_pass);
		// The log prints the unformatted resource template, not the final url, so the passwords
		// placed into it are not written to the log.
		Log.i(TAG, "request: " + super.getContext().getString(R.string.get_change_password));
		super.get(url, handler);
	}

}
