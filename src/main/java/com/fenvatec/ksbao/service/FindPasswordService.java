/*
 * Sends the two password requests: a GET that starts password recovery for an account, and a POST
 * that changes the password with a JSON body of Value, Key and a fixed Funtion of 1. Both build
 * their URLs from resource templates and log them.
 */
package com.fenvatec.ksbao.service;

import android.util.Log;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;
import com.fenvatec.ksbao.util.ApiUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码服务类
 * 
 * 
 */
public class FindPasswordService extends AbstractHttpService {
	private static final long serialVersionUID = 4565689876754354567L;
	/**
	 * The tag is SubjectService's class name, so logs appear under that class's tag.
	 */
	private static final String TAG = SubjectService.class.getName();

	/**
	 * 找回密码
	 * 
	 * @param account
	 *            账号
	 * @param responseHandler
	 */
	public void getFindPassword(String account,
			AsyncHttpResponseHandler responseHandler) {
		// A fixed "/a" suffix is added to the account, so "user1" fills the template as "user1/a".
		String pathParams = account + "/a";
		String url = ApiUtils.formatUrl(getContext(), R.string.get_find_password,
				pathParams);
		Log.i(TAG, "request: " + url);
		get(url, responseHandler);
	}
	
	/**
	 * 修改密码
	 * @param value
	 * 				json
	 * @param key
	 * @param responseHandler
	 */
	public void getPassword(String value,String key,AsyncHttpResponseHandler responseHandler){
		
		String url = ApiUtils.formatUrl(getContext(), R.string.post_modify_password);

		Log.i(TAG, "request url: " + url);
		StringEntity entity = null;
		
		try {
			JSONObject json = new JSONObject();
			json.put("Value", value);
			json.put("Key", key);
			// The key is sent with this exact spelling and the fixed value 1.
			json.put("Funtion", 1);
			entity = new StringEntity(json.toString(), "UTF-8");
			Log.i(TAG, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		post(url, entity,"text/json", responseHandler);
		
	}

}
