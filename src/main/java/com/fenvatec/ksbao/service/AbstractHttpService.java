/*
 * Base for services that talk to the server through one AsyncHttpClient per service. init creates
 * the client with cookie support via HttpFactory, so init must run before any get or post. Every
 * get and post overload fetches the client through getAsyncHttpClient, which first adds a SoftID
 * header when a subject is selected, then forwards the call, passing null for any headers, params
 * or content type the overload does not take.
 */
package com.fenvatec.ksbao.service;

import android.content.Context;

import com.fenvatec.ksbao.service.http.AsyncHttpClient;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;
import com.fenvatec.ksbao.service.http.HttpFactory;
import com.fenvatec.ksbao.service.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * <p>Title: 网络请求 ，使用异步httpClient，即AsyncHttpClient</p>
* @Package com.fenvatec.ksbao.service
 */
public abstract class AbstractHttpService extends BaseService {
	private static final long serialVersionUID = -4505417635533455212L;

	protected AsyncHttpClient asyncClient;

	public void init(Context context) {
		super.init(context);
		asyncClient = HttpFactory.getAsyncHttpClientWithCookie(getContext());
	}

	public AsyncHttpClient getAsyncHttpClient() {
		// Before login or before a subject is chosen, the session or its subject may be null; then
		// no SoftID header is added.
		if(getContext().getSession() != null && getContext().getSession().getSubject() != null) {
			asyncClient.addHeader("SoftID", getContext().getSession().getSubject().getSubname());
		}
		return asyncClient;
	}

	/**
	 * get request
	 * 
	 * @param url
	 * @param mHandler
	 */
	public void get(String url, AsyncHttpResponseHandler mHandler) {
		getAsyncHttpClient().get(getContext(), url, mHandler);
	}

	public void get(String url, Header[] headers,
			AsyncHttpResponseHandler mHandler) {
		getAsyncHttpClient().get(getContext(), url, headers, null, mHandler);
	}

	public void get(String url, Header[] headers, RequestParams params,
			AsyncHttpResponseHandler mHandler) {
		getAsyncHttpClient().get(getContext(), url, headers, params, mHandler);
	}

	/**
	 * Unlike the other overloads, this one and post with RequestParams call the client without the
	 * Context.
	 */
	public void get(String url, RequestParams params,
			AsyncHttpResponseHandler mHandler) {
		getAsyncHttpClient().get(url, params, mHandler);
	}

	/**
	 * post request
	 * 
	 * @param url
	 * @param params
	 * @param mHandler
	 */
	public void post(String url, RequestParams params,
			AsyncHttpResponseHandler mHandler) {
		getAsyncHttpClient().post(url, params, mHandler);
	}

	public void post(String url, HttpEntity entity, String contentType,
			AsyncHttpResponseHandler mHandler) {
		getAsyncHttpClient().post(getContext(), url, entity, contentType,
				mHandler);
	}

	public void post(String url, Header[] headers, HttpEntity entity,
			String contentType, AsyncHttpResponseHandler mHandler) {
		getAsyncHttpClient().post(getContext(), url, headers, entity,
				contentType, mHandler);
	}

	/**
	 * Same as the content-type overload, with the content type passed as null.
	 */
	public void post(String url, HttpEntity entity,
			AsyncHttpResponseHandler mHandler) {
		getAsyncHttpClient().post(getContext(), url, entity, null, mHandler);
	}

	public void post(String url, Header[] headers, RequestParams params,
			String contentType, AsyncHttpResponseHandler mHandler) {
		getAsyncHttpClient().post(getContext(), url, headers, params,
				contentType, mHandler);
	}

}
