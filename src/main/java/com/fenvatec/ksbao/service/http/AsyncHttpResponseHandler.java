/*
 * The send methods pack each event into a Message whose what code picks the branch in
 * handleMessage and whose obj carries the data as an Object array. handleMessage unpacks the array
 * and calls the overridable callbacks, where each onSuccess and onFailure overload forwards to the
 * next simpler one, so a subclass may override whichever level it needs. Subclasses change how a
 * response is read by overriding sendResponseMessage and handleMessage together.
 */
package com.fenvatec.ksbao.service.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

/**
 * 异步请求的响应处理：工作线程读取响应，回调交给创建者线程（主线程）的Looper
 */
public class AsyncHttpResponseHandler {
	protected static final int SUCCESS_MESSAGE = 0;
	protected static final int FAILURE_MESSAGE = 1;
	protected static final int START_MESSAGE = 2;
	protected static final int FINISH_MESSAGE = 3;

	private Handler handler;

	/**
	 * Handler() binds to the constructing thread's Looper; on a thread without one, handler stays
	 * null and every callback runs directly on the worker thread.
	 */
	public AsyncHttpResponseHandler() {
		if (Looper.myLooper() != null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					AsyncHttpResponseHandler.this.handleMessage(msg);
				}
			};
		}
	}

	// 回调，子类覆盖
	public void onStart() {
	}

	public void onFinish() {
	}

	public void onSuccess(String content) {
	}

	public void onSuccess(int statusCode, String content) {
		onSuccess(content);
	}

	public void onSuccess(int statusCode, Header[] headers, String content) {
		onSuccess(statusCode, content);
	}

	public void onFailure(Throwable error) {
	}

	public void onFailure(Throwable error, String content) {
		onFailure(error);
	}

	// 工作线程调用
	protected void sendStartMessage() {
		sendMessage(obtainMessage(START_MESSAGE, null));
	}

	protected void sendFinishMessage() {
		sendMessage(obtainMessage(FINISH_MESSAGE, null));
	}

	protected void sendSuccessMessage(int statusCode, Header[] headers, String responseBody) {
		// The array layout [status code, headers, body] must match the casts in handleMessage.
		sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[] { Integer.valueOf(statusCode), headers, responseBody }));
	}

	protected void sendFailureMessage(Throwable e, String responseBody) {
		sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] { e, responseBody }));
	}

	protected void sendFailureMessage(Throwable e, byte[] responseBody) {
		// Byte bodies are decoded as UTF-8 text so they fit the String failure path.
		sendFailureMessage(e, responseBody == null ? null : new String(responseBody, Charset.forName("UTF-8")));
	}

	public void sendResponseMessage(HttpResponse response) {
		StatusLine status = response.getStatusLine();
		String body = null;
		try {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// The body is read before the status check so that error responses still hand
				// their text to onFailure(error, content).
				body = EntityUtils.toString(entity, "UTF-8");
			}
		} catch (IOException e) {
			sendFailureMessage(e, (String) null);
			return;
		}
		// Any code of 300 or more, redirects included, fails with an HttpResponseException
		// carrying code and reason; a 404, for example, reaches onFailure with that exception and
		// the error page's text.
		if (status.getStatusCode() >= 300) {
			sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), body);
		} else {
			sendSuccessMessage(status.getStatusCode(), response.getAllHeaders(), body);
		}
	}

	// 主线程处理
	protected void handleSuccessMessage(int statusCode, Header[] headers, String responseBody) {
		onSuccess(statusCode, headers, responseBody);
	}

	protected void handleFailureMessage(Throwable e, String responseBody) {
		onFailure(e, responseBody);
	}

	protected void handleMessage(Message msg) {
		Object[] response;
		switch (msg.what) {
		case SUCCESS_MESSAGE:
			response = (Object[]) msg.obj;
			handleSuccessMessage(((Integer) response[0]).intValue(), (Header[]) response[1], (String) response[2]);
			break;
		case FAILURE_MESSAGE:
			response = (Object[]) msg.obj;
			handleFailureMessage((Throwable) response[0], (String) response[1]);
			break;
		case START_MESSAGE:
			onStart();
			break;
		case FINISH_MESSAGE:
			onFinish();
			break;
		}
	}

	protected void sendMessage(Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			handleMessage(msg);
		}
	}

	/**
	 * With a null handler the Message has no target, which works because sendMessage then handles
	 * it inline.
	 */
	protected Message obtainMessage(int what, Object obj) {
		return Message.obtain(handler, what, obj);
	}
}
