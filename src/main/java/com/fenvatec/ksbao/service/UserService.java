/*
 * Sends the account requests: login, registration, verification email and codes, notices and data
 * guidance. Each method builds a URL from a string resource, either through ApiUtils.formatUrl or
 * Resources.getString with format arguments. Most send through the inherited get or post, with
 * JSON bodies where needed, and report back only through the caller's AsyncHttpResponseHandler.
 * login instead runs its own HttpClient inside a TaskUtil task. On a 200 response it saves the
 * .ASPXAUTH cookie through HttpFactory.setCookie, which HttpFactory.getCookie later returns.
 */
package com.fenvatec.ksbao.service;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.User;
import com.fenvatec.ksbao.common.DeviceHelper;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;
import com.fenvatec.ksbao.service.http.HttpFactory;
import com.fenvatec.ksbao.util.ApiUtils;
import com.fenvatec.ksbao.util.StringUtils;
import com.fenvatec.ksbao.util.TaskUtil;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class UserService extends AbstractHttpService {

	private static final long serialVersionUID = -3820560754308927861L;

	static final String TAG = UserService.class.getName();

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	@Override
	public void init(Context context) {
		super.init(context);
	}

	/**
	 * 用户登录
	 * 
	 * @param user
	 * @param handler
	 */
	public void login(final User user, final AsyncHttpResponseHandler handler) {
		// The URL is resolved on the calling thread, before the task is submitted.
		final String url = ApiUtils.formatUrl(getContext(), R.string.post_login);
		Log.i(TAG, "request url: " + url);
		// The whole exchange runs inside a Runnable passed to TaskUtil.submit, so login returns at
		// once and results arrive only through handler callbacks.
		TaskUtil.submit(new Runnable() {
			public void run() {
				HttpResponse result = null;
				String cookie = null;
				StringEntity entity = null;
				try {
					// If building the JSON or the entity throws, the error is only logged and
					// entity stays null.
					JSONObject jo = new JSONObject();
					jo.put("UserName", user.getUsername());
					jo.put("Pwd", user.getPassword());
					jo.put("LoginCheckCode", DeviceHelper.getUniqueID(getContext()));
					entity = new StringEntity(jo.toString(), "UTF-8");
				} catch (final Exception e) {
					Log.e(TAG, "登录数据JSON出错", e);
				}
				// 10 s to connect and 60 s to read, and the retry handler allows 0 retries, so a
				// login post is never resent by the client.
				HttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, 10000); // 10秒
				HttpConnectionParams.setSoTimeout(params, 60000); // 60秒
				DefaultHttpClient httpClient = new DefaultHttpClient(params);
				httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false)); // 不重试
				// Runs on every request this client sends, replacing any User-Agent header with
				// the fixed user-agent value.
				httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
					public void process(final HttpRequest request, final HttpContext context) {
						request.removeHeaders("User-Agent");
						request.setHeader("user-agent", "android-ksbao_fenvatec");
					}
				});
				HttpPost postRequest = new HttpPost(url);
				postRequest.addHeader("Cache-Control", "no-cache");
				postRequest.addHeader("Pragma", "no-cache");
				postRequest.addHeader("Content-Type", "text/json");
				postRequest.addHeader("Client-Type", "android");
				postRequest.addHeader("AppVersion", getContext().getAppVersionName());
				postRequest.addHeader("SystemVersion", "SDK:" + android.os.Build.VERSION.SDK + ", SystemVersion:" + Build.VERSION.RELEASE);
				postRequest.addHeader("Phone", Build.MANUFACTURER + Build.MODEL);
				postRequest.setHeader("user-agent", "android-ksbao_fenvatec");
				postRequest.setEntity(entity);
				try {
					result = httpClient.execute(postRequest);
					int statusCode = result.getStatusLine().getStatusCode();
					// Only a 200 is searched for the auth cookie; any other status skips this but
					// still reaches sendResponseMessage below.
					if (statusCode == 200) {
						List<Cookie> cookies = httpClient.getCookieStore().getCookies();
						for (int i = 0; i < cookies.size(); i++) {
							// The name is trimmed and compared without case, and the last match in
							// the list wins. A value abc with path / gives ".ASPXAUTH=abc;
							// path=/".
							if (cookies.get(i).getName().trim().equalsIgnoreCase(".ASPXAUTH")) {
								cookie = (".ASPXAUTH=" + cookies.get(i).getValue() + "; path=" + cookies.get(i).getPath()).trim();
							}
						}
						// If no matching cookie was found, any cookie stored earlier stays in
						// HttpFactory.
						if (!StringUtils.isEmpty(cookie)) {
							HttpFactory.setCookie(cookie);
						}
					}
				} catch (final Exception e) {
					// Any exception from execute or the cookie scan marks the session logged out,
					// calls onFailure and returns, so no response message follows.
					Log.e(TAG, "登录失败", e);
					getContext().getSession().setLogin(false);
					handler.onFailure(e, "登录失败");
					return;
				}
				// A response of any status is handed to the handler, which decides success or
				// failure.
				if (result != null) {
					handler.sendResponseMessage(result);
				}else{
					getContext().getSession().setLogin(false);
					handler.onFailure(new ConnectException("HttpResponse is Null!!!"), "无法获取请求响应");
				}
			}
		});
	}

	/**
	 * Sends the same body as login, but through the inherited post with no cookie capture. The
	 * user is stored in the session before the request, whatever its outcome.
	 */
	public void login2(final User user, final AsyncHttpResponseHandler handler) {
		final String url = ApiUtils.formatUrl(getContext(), R.string.post_login);
		Log.i(TAG, "request url: " + url);
		StringEntity entity = null;
		try {
			JSONObject jo = new JSONObject();
			jo.put("UserName", user.getUsername());
			jo.put("Pwd", user.getPassword());
			jo.put("LoginCheckCode", DeviceHelper.getUniqueID(getContext()));
			entity = new StringEntity(jo.toString(), HTTP.UTF_8);
		} catch (final JSONException e) {
			e.printStackTrace();
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		getContext().getSession().setUser(user);
		post(url, entity, "text/json", handler);
	}

	/**
	 * Posts {"Email": email} as text/json; as in the other builders, a JSON or encoding error
	 * leaves entity null.
	 */
	public void sendEmail(String email, final AsyncHttpResponseHandler handler) {
		final String url = ApiUtils.formatUrl(getContext(), R.string.post_sendEmail);
		Log.i(TAG, "request url: " + url);
		StringEntity entity = null;
		try {
			JSONObject jo = new JSONObject();
			jo.put("Email", email);
			entity = new StringEntity(jo.toString(), HTTP.UTF_8);
			Log.i(TAG, jo.toString());
		} catch (final JSONException e) {
			e.printStackTrace();
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		post(url, entity, "text/json", handler);
	}

	/**
	 * 用户注册
	 * 
	 * @param username
	 * @param password
	 * @param email
	 * @param tel
	 * @param loginCheckCode
	 * @param handler
	 */
	public void reg(final String username, String password, String email, String tel, String loginCheckCode, AsyncHttpResponseHandler handler) {
		// Blank SafeQuetion and SafeAnswer, and Funtion set to 2, are sent with every
		// registration.
		final String url = ApiUtils.formatUrl(getContext(), R.string.post_reg);
		Log.i(TAG, "request url: " + url);
		StringEntity entity = null;
		try {
			JSONObject jo = new JSONObject();
			jo.put("UserName", username);
			jo.put("Password", password);
			jo.put("SafeQuetion", "");
			jo.put("LoginCheckCode", loginCheckCode);
			jo.put("SafeAnswer", "");
			jo.put("Tel", tel);
			jo.put("Email", email);
			jo.put("Funtion", 2);
			entity = new StringEntity(jo.toString(), HTTP.UTF_8);
		} catch (final JSONException e) {
			e.printStackTrace();
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		post(url, entity, "text/json", handler);
	}

	/**
	 * 向服务器请求用户验证GUID
	 * 
	 * @param handler
	 */
	public void getVerificationGuid(final AsyncHttpResponseHandler handler) {
		// The resource string is used as is, with no format arguments.
		final String url = getContext().getResources().getString(R.string.get_verification_guid);
		Log.i(TAG, "request: " + url);
		get(url, handler);
	}

	/**
	 * 根据类型获取验证码
	 * 
	 * @param type
	 * @param handler
	 */
	public void getVerificationCode(final int type, final AsyncHttpResponseHandler handler) {
		try {
			String url = ApiUtils.formatUrl(getContext(), R.string.get_verification_code, type);
			Log.i(TAG, "request45: " + url);
			get(url, handler);
		} catch (Exception e) {
		}
	}

	/**
	 * 验证服务器返回的验证码
	 * 
	 * @param code
	 * @param handler
	 */
	public void setVerificationCode(final String code, final AsyncHttpResponseHandler handler) {
		try {
			String url = ApiUtils.formatUrl(getContext(), R.string.set_verification_code, code);
			Log.i(TAG, "request45: " + url);
			get(url, handler);
		} catch (Exception e) {
		}
	}

	/**
	 * 根据用户名，邮箱以及注册手机号向服务器获取验证码
	 * 
	 * @param username
	 * @param email
	 * @param phone
	 * @param verifyType
	 * @param handler
	 */
	public void postVerificationGuid(final String username, final String email, final String phone, final int verifyType,
			final AsyncHttpResponseHandler handler) {
		// Despite the name, this issues a GET; the four values fill the resource's format
		// placeholders in order.
		final String url = getContext().getResources().getString(R.string.get_validation_guid, username, email, phone, verifyType);
		Log.i(TAG, "request: " + url);
		get(url, handler);
	}

	public void logout() {

	}

	/**
	 * 引导用户手机
	 * 
	 * @param verify
	 * @param phone
	 * @param handler
	 */
	public void getWord(final String verify, final String phone, final AsyncHttpResponseHandler handler) {
		try {
			// verify and phone are joined into one format argument, so "a" and "b" become "a/b".
			String url = ApiUtils.formatUrl(getContext(), R.string.get_phone, verify + "/" + phone);
			Log.i(TAG, "request45: " + url);
			get(url, handler);
		} catch (Exception e) {
		}
	}

	/**
	 * 获取公告
	 * 
	 * @param noticeId
	 */
	public void getNotice(String noticeId, final AsyncHttpResponseHandler handler) {
		// The notice request also carries a clienttype header of 3.
		final String url = ApiUtils.formatUrl(getContext(), R.string.get_notice, noticeId);
		Log.i(TAG, "request: " + url);
		get(url, new Header[] { new BasicHeader("clienttype", "3") }, handler);
	}
	
	public void GuideDataToNewKsbao_server(final User user, final AsyncHttpResponseHandler handler){
		final String url = getContext().getResources().getString(R.string.quide_datato_newksbao, user.getUsername());
		Log.i(TAG, "request: " + url);
		get(url, handler);
	}

	public void isExsitUser(String username) {
	}
}
