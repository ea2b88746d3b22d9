/*
 * Every get and post overload builds an HttpGet or HttpPost and ends in sendRequest, which queues
 * the call on a cached thread pool. On the worker thread the handler gets a start message, then
 * either the response or an IOException as failure, then a finish message. One DefaultHttpClient
 * with a pooled connection manager serves all requests, and the header map is shared between
 * addHeader callers and the interceptor under its own lock.
 */
package com.fenvatec.ksbao.service.http;

import android.content.Context;

import com.fenvatec.ksbao.util.StringUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.RequestAcceptEncoding;
import org.apache.http.client.protocol.ResponseContentEncoding;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

/**
 * 异步HttpClient：请求在线程池中执行，结果交给 AsyncHttpResponseHandler；
 * 每个请求带上客户端公共头和登录Cookie（HttpFactory.getCookie()）
 */
public class AsyncHttpClient {
	private final DefaultHttpClient httpClient;
	/**
	 * A cached pool starts a new thread whenever none is idle, so requests are not queued behind
	 * each other here; connections are capped per route by the manager below.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	private final Map<String, String> clientHeaderMap = new LinkedHashMap<String, String>();

	public AsyncHttpClient() {
		HttpParams params = new BasicHttpParams();
		// Connecting gives up after 10 s and a stalled read after 30 s; both surface as
		// IOException and reach the handler as a failure.
		HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
		HttpConnectionParams.setSoTimeout(params, 30 * 1000);
		PoolingClientConnectionManager cm = new PoolingClientConnectionManager();
		cm.setDefaultMaxPerRoute(10);
		httpClient = new DefaultHttpClient(cm, params);
		// These two interceptors advertise gzip/deflate support and decompress encoded responses,
		// so handlers see plain bodies.
		httpClient.addRequestInterceptor(new RequestAcceptEncoding());
		httpClient.addResponseInterceptor(new ResponseContentEncoding());
		// Runs on the worker thread for each request, so the map lock pairs with addHeader; the
		// cookie is read at send time, so a cookie set after login applies to every later request.
		httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
			public void process(HttpRequest request, HttpContext context) {
				synchronized (clientHeaderMap) {
					for (Map.Entry<String, String> e : clientHeaderMap.entrySet()) {
						request.addHeader(e.getKey(), e.getValue());
					}
				}
				String cookie = HttpFactory.getCookie();
				if (!StringUtils.isEmpty(cookie)) {
					request.addHeader("Cookie", cookie);
				}
			}
		});
	}

	public void setUserAgent(String userAgent) {
		HttpProtocolParams.setUserAgent(httpClient.getParams(), userAgent);
	}

	/**
	 * Adding the same header name again replaces its value; the header goes on each request sent
	 * afterwards.
	 */
	public void addHeader(String header, String value) {
		synchronized (clientHeaderMap) {
			clientHeaderMap.put(header, value);
		}
	}

	// GET
	public void get(String url, AsyncHttpResponseHandler responseHandler) {
		get(null, url, null, null, responseHandler);
	}

	public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		get(null, url, null, params, responseHandler);
	}

	public void get(Context context, String url, AsyncHttpResponseHandler responseHandler) {
		get(context, url, null, null, responseHandler);
	}

	public void get(Context context, String url, Header[] headers, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		if (params != null) {
			// Appends the encoded params with ? or & depending on whether the URL already has a
			// query: /list plus a=1 and b=2 becomes /list?a=1&b=2.
			url += (url.indexOf('?') < 0 ? "?" : "&") + params.getParamString();
		}
		HttpGet request = new HttpGet(url);
		if (headers != null) {
			// setHeaders replaces the request's headers with this array; common headers and the
			// cookie are added later by the interceptor, so they are not lost.
			request.setHeaders(headers);
		}
		sendRequest(request, null, responseHandler);
	}

	// POST
	public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		post(null, url, null, params, null, responseHandler);
	}

	public void post(Context context, String url, HttpEntity entity, String contentType, AsyncHttpResponseHandler responseHandler) {
		post(context, url, null, entity, contentType, responseHandler);
	}

	public void post(Context context, String url, Header[] headers, RequestParams params, String contentType, AsyncHttpResponseHandler responseHandler) {
		post(context, url, headers, params == null ? null : params.getEntity(), contentType, responseHandler);
	}

	public void post(Context context, String url, Header[] headers, HttpEntity entity, String contentType, AsyncHttpResponseHandler responseHandler) {
		HttpPost request = new HttpPost(url);
		request.setEntity(entity);
		if (headers != null) {
			request.setHeaders(headers);
		}
		sendRequest(request, contentType, responseHandler);
	}

	private void sendRequest(final HttpUriRequest request, String contentType, final AsyncHttpResponseHandler responseHandler) {
		// Content-Type is added here, after the overloads call setHeaders, so a headers array
		// cannot wipe it out.
		if (contentType != null) {
			request.addHeader("Content-Type", contentType);
		}
		threadPool.execute(new Runnable() {
			public void run() {
				responseHandler.sendStartMessage();
				try {
					HttpResponse response = httpClient.execute(request);
					responseHandler.sendResponseMessage(response);
				} catch (IOException e) {
					responseHandler.sendFailureMessage(e, (String) null);
				} finally {
					request.abort(); // 释放未读完的连接
				}
				// Runs after the finally block, so finish follows the success or failure message
				// of each request that completes or fails with IOException.
				responseHandler.sendFinishMessage();
			}
		});
	}
}
