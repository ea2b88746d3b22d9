/*
 * Reads the body as bytes and reports it through onSuccess(byte[]) after checking the
 * Content-Type. It overrides sendResponseMessage to validate and read the response, and
 * handleMessage to unpack its own two-element success message; failure, start and finish still go
 * through the base class.
 */
package com.fenvatec.ksbao.service.http;

import android.os.Message;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

/**
 * 二进制（图片）响应：只接受一个 image/jpeg 或 image/png 的 Content-Type
 */
public class BinaryHttpResponseHandler extends AsyncHttpResponseHandler {
	private static final String[] ALLOWED_CONTENT_TYPES = { "image/jpeg", "image/png" };

	public BinaryHttpResponseHandler() {
		super();
	}

	public void onSuccess(byte[] binaryData) {
	}

	public void onSuccess(int statusCode, byte[] binaryData) {
		onSuccess(binaryData);
	}

	@Override
	public void sendResponseMessage(HttpResponse response) {
		StatusLine status = response.getStatusLine();
		Header[] contentTypes = response.getHeaders("Content-Type");
		// The header checks run before the status check, so an error response with a text content
		// type fails as "Content-Type not allowed!" rather than with its status reason.
		if (contentTypes.length != 1) {
			sendFailureMessage(new HttpResponseException(status.getStatusCode(), "None, or more than one, Content-Type Header found!"), (String) null);
			return;
		}
		boolean allowed = false;
		for (String type : ALLOWED_CONTENT_TYPES) {
			// Compared with equals, so the value must match exactly; a value with parameters such
			// as "image/png; charset=binary" is rejected.
			if (type.equals(contentTypes[0].getValue())) {
				allowed = true;
			}
		}
		if (!allowed) {
			sendFailureMessage(new HttpResponseException(status.getStatusCode(), "Content-Type not allowed!"), (String) null);
			return;
		}
		byte[] body = null;
		try {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				body = EntityUtils.toByteArray(entity);
			}
		} catch (IOException e) {
			sendFailureMessage(e, (String) null);
			return;
		}
		if (status.getStatusCode() >= 300) {
			sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), body);
		} else {
			// Success carries [status code, bytes] without headers, so it must be read by the
			// override below, not by the base handleMessage.
			sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[] { Integer.valueOf(status.getStatusCode()), body }));
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		if (msg.what == SUCCESS_MESSAGE) {
			Object[] response = (Object[]) msg.obj;
			onSuccess(((Integer) response[0]).intValue(), (byte[]) response[1]);
		} else {
			super.handleMessage(msg);
		}
	}
}
