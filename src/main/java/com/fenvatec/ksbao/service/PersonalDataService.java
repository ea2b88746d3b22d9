/*
 * Builds request URLs for the personal-profile endpoints from string resources via
 * ApiUtils.formatUrl and sends them through the inherited get and post helpers, handing each
 * response to the caller's handler. Three of the calls are plain GET requests with no arguments.
 * Only the profile update posts a JSON body, which combines fields from the passed PersonalData
 * with the username and password of the session's current user. Nothing is kept between calls, so
 * each method can be used on its own once the service has a context with a logged-in session.
 */
package com.fenvatec.ksbao.service;

import android.util.Log;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.PersonalData;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;
import com.fenvatec.ksbao.util.ApiUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供个人资料相关服务的方法
 */
public class PersonalDataService extends AbstractHttpService {
	
	private static final long serialVersionUID = 1120993019625141909L;
	private static final String TAG = PersonalDataService.class.getName();
	
	/**
	 * 获取个人资料接口
	 * @param handler
	 */
	public void getPersonalData(AsyncHttpResponseHandler handler){
		String url = ApiUtils.formatUrl(super.getContext(), R.string.get_personal_data);
		Log.i(TAG, "request: " + url);
		super.get(url, handler);
		
	}
	
	/**
	 * 解绑接口
	 * @param handler
	 */
	public void unbundling(AsyncHttpResponseHandler handler){
		String url = ApiUtils.formatUrl(super.getContext(), R.string.unbundling);
		Log.i(TAG, "request: " + url);
		super.get(url, handler);
		
	}
	
	/**
	 * 修改个人资料接口
	 * @param setdata
	 * @param handler
	 */
	public void setPersonalData(PersonalData setdata, AsyncHttpResponseHandler handler){
		// Credentials come from the session user, not from setdata, so the session must hold a
		// logged-in user before this call.
		final String username = super.getContext().getSession().getUser().getUsername();
		final String password = super.getContext().getSession().getUser().getPassword();
		String url = ApiUtils.formatUrl(super.getContext(), R.string.post_set_personal_data);
		Log.i(TAG, "request: " + url);
		
		StringEntity params = null;
		try {
			JSONObject json = new JSONObject();
			json.put("NickName", setdata.getNickName());
			json.put("Password", password);
			json.put("Address", setdata.getAddress());
			json.put("Birthday", setdata.getBirthday());
			json.put("Email", setdata.getEmail());
			// Sex goes out as a number: true becomes 1 and false becomes 0.
			if (setdata.isSex()) {
				json.put("Sex", 1);
			} else {
				json.put("Sex", 0);
			}
			json.put("Tel", setdata.getTel());
			json.put("UserName", username);
			json.put("Password", password);
			
			// The entity is built from the full JSON first and the password is removed only
			// afterwards, so the request body keeps it while the next log line does not.
			params = new StringEntity(json.toString(), "UTF-8");
			json.remove("Password"); // 日志中不记密码
			Log.i(TAG, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The body is the UTF-8 JSON text built above, sent with content type text/json.
		super.post(url, params, "text/json", handler);
	}
	
	/**
	 * 获取标志接口
	 * @param handler
	 */
	public void getFlag(AsyncHttpResponseHandler handler){
		String url = ApiUtils.formatUrl(super.getContext(), R.string.get_flag);
		Log.i(TAG, "request: " + url);
		super.get(url, handler);
		
	}
}
