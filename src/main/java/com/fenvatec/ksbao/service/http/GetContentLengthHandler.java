/*
 * Reports a response's declared entity length instead of its body. sendResponseMessage checks the
 * headers and packs getContentLength into four bytes. It then posts a SUCCESS or FAILURE message.
 * handleMessage unpacks SUCCESS and passes it along onSuccess(int, byte[]), onSuccess(byte[]) and
 * onSuccess(int), and a subclass overrides the last to get the length.
 */
package com.fenvatec.ksbao.service.http;

import android.os.Message;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

public class GetContentLengthHandler extends AsyncHttpResponseHandler {

	public void onSuccess(byte[] response) {
		onSuccess(byteArrayToInt(response));
	};

	public void onSuccess(int content_length) {
	};

	public void onSuccess(int statusCode, byte[] response) {
		onSuccess(response);
	}

	@Deprecated
	public void onFailure(Throwable error, byte[] response) {
		onFailure(error);
	}

	protected void sendSuccessMessage(int statusCode, byte[] responseBody) {
		sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[] { Integer.valueOf(statusCode), responseBody }));
	}

	@Override
	protected void sendFailureMessage(Throwable e, byte[] responseBody) {
		sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] { e, responseBody }));
	}

	protected void handleSuccessMessage(int statusCode, byte[] responseBody) {
		onSuccess(statusCode, responseBody);
	}

	protected void handleFailureMessage(Throwable e, byte[] responseBody) {
		onFailure(e, responseBody);
	}

	// Methods which emulate android's Handler and Message methods
	@Override
	protected void handleMessage(Message msg) {
		Object[] response;

		switch (msg.what) {
		case SUCCESS_MESSAGE:
			// The SUCCESS payload is the Object[]{Integer status, byte[] body} built by
			// sendSuccessMessage.
			response = (Object[]) msg.obj;
			Integer respCode = (Integer) response[0];
			byte[] responseBody = (byte[]) response[1];
			handleSuccessMessage(respCode.intValue(), responseBody);
			break;
		case FAILURE_MESSAGE:
			response = (Object[]) msg.obj;
			Throwable error = (Throwable) response[0];
			handleFailureMessage(error, response[1] == null ? "not message!!!" : response[1].toString());
			break;
		default:
			super.handleMessage(msg);
		}
	}

	@Override
	public void sendResponseMessage(org.apache.http.HttpResponse response) {
		StatusLine status = response.getStatusLine();
		byte[] responseBody = null;
		Header[] contentTypeHeaders = response.getHeaders("Content-Type");
		// Exactly one Content-Type header is required; with zero or several, a failure carrying
		// the status code and no body is sent.
		if (contentTypeHeaders.length != 1) {
			// malformed/ambiguous HTTP Header, ABORT!
			sendFailureMessage(new HttpResponseException(status.getStatusCode(), "None, or more than one, Content-Type Header found!"), responseBody);
			return;
		}
		try {
			// responseBody never holds the body itself, only the four-byte encoding of its
			// declared length.
			responseBody = toByteArray(response.getEntity());
		} catch (IOException e) {
			sendFailureMessage(e, (byte[]) null);
		}

		// Any status of 300 or above is reported as a failure carrying the status and reason
		// phrase.
		if (status.getStatusCode() >= 300) {
			sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), responseBody);
		} else {
			sendSuccessMessage(status.getStatusCode(), responseBody);
		}
	}

	public byte[] toByteArray(HttpEntity entity) throws IOException {
		if (entity == null) {
			throw new IllegalArgumentException("HTTP entity may not be null");
		}

		// The long length is cast to int. An unknown length is negative: -1 travels as FF FF FF FF
		// and decodes back to -1.
		return intToByteArray((int) entity.getContentLength());

	}

	public byte[] intToByteArray(int intvalue) {
		byte b[] = new byte[4];
		// Big-endian: 1000 (0x3E8) becomes {0, 0, 3, 0xE8}.
		b[0] = (byte) ((intvalue >> 24) & 0xff);
		b[1] = (byte) ((intvalue >> 16) & 0xff);
		b[2] = (byte) ((intvalue >> 8) & 0xff);
		b[3] = (byte) (intvalue & 0xff);
		return b;
	}

	public int byteArrayToInt(byte[] bytes) {
		int value = 0;
		// 由高位到低位
		for (int i = 0; i < 4; i++) {
			// Shifts are 24, 16, 8 and 0, and the mask stops sign extension. {0, 0, 3, 0xE8} gives
			// 3<<8 = 768, plus 232, which is 1000. At least four bytes are required.
			int shift = (4 - 1 - i) * 8;
			value += (bytes[i] & 0x000000FF) << shift;// 往高位游
		}
		return value;
	}
}
