/*
 * Holds process-wide HTTP state: one lazily built async client with fixed headers, and an auth
 * cookie. The cookie is cached in a static field and mirrored to the AppContext property
 * cookie_store, so it can be reloaded once the field is empty. createHttpClient builds separate
 * clients.
 */
package com.fenvatec.ksbao.service.http;

import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.util.StringUtils;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpFactory {
	public static final String TAG = HttpFactory.class.getName();

	public static final String KEY_COOKIE = "cookie_store";
	private static AsyncHttpClient asyncClient;

	private static String cookie = null;

	// 异步带Cookie请求
	public static synchronized AsyncHttpClient getAsyncHttpClientWithCookie(AppContext context) {
		// Built once under the class lock; later calls return the same instance whatever context
		// is passed.
		if (asyncClient == null) {
			asyncClient = new AsyncHttpClient();
			asyncClient.setUserAgent("android-ksbao_fenvatec");
			asyncClient.addHeader("Content-Type", "text/json");
			asyncClient.addHeader("Client-Type", "android");
		}
		return asyncClient;
	}

	// 创建不重试的请求客户端
	public static synchronized DefaultHttpClient createHttpClient() {
		// Each call returns a new client with 20 s to connect, 60 s to read and no retries.
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 1000 * 20);
		HttpConnectionParams.setSoTimeout(params, 1000 * 60);
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
		return httpClient;
	}

	public static String getCookie() {
		AppContext context = AppContext.getAppContext();
		// The cookie is looked up first in memory, then in the stored property. If both are empty,
		// the session is marked logged out and "No Cookie" is cached. That value is not empty, so
		// later calls return it without rechecking until setCookie or remvoeCookie runs.
		if (StringUtils.isEmpty(cookie)) {
			if (StringUtils.isEmpty(cookie)) {
				if (context.containsProperty(KEY_COOKIE)) {
					cookie = context.getProperty(KEY_COOKIE);
				}
			}
			if (StringUtils.isEmpty(cookie)) {
				context.getSession().setLogin(false);
				cookie = "No Cookie";
			}
		}
		return cookie;
	}

	public static synchronized void setCookie(final String cookie) {
		// Empty values are ignored, so this cannot clear the cookie; remvoeCookie does that.
		if (!StringUtils.isEmpty(cookie)) {
			HttpFactory.cookie = cookie;
			AppContext.getAppContext().setProperty(KEY_COOKIE, cookie);
		}
	}

	public static void remvoeCookie() {
		AppContext.getAppContext().removeProperty(KEY_COOKIE);
		cookie = null;
	}

}
