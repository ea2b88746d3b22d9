/*
 * Streams a response body in 4096-byte reads, accumulating them in a growing buffer and reporting
 * each read through onProcessing, then hands the whole array to onSuccess. Failures and the finish
 * event still take the base class's message path, so they may arrive on the creating thread while
 * progress runs on the worker.
 */
package com.fenvatec.ksbao.service.http;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.ByteArrayBuffer;

/**
 * 边读边回调的下载处理：onStart、onProcessing（每块）、onSuccess 在工作线程上调用，stop() 停止读取
 */
public class MemoryHttpResponseHandler extends AsyncHttpResponseHandler {
	/**
	 * volatile because stop() is called from another thread while the read loop checks it.
	 */
	private volatile boolean stopped;

	public MemoryHttpResponseHandler() {
		super();
	}

	public void onProcessing(ByteArrayBuffer buffer, long total, byte[] chunk, int size) {
	}

	public void onSuccess(byte[] content) {
	}

	public void stop() {
		stopped = true;
	}

	@Override
	protected void sendStartMessage() {
		onStart();
	}

	@Override
	public void sendResponseMessage(HttpResponse response) {
		StatusLine status = response.getStatusLine();
		// Status is checked before reading, so an error body is never downloaded.
		if (status.getStatusCode() >= 300) {
			sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), (String) null);
			return;
		}
		HttpEntity entity = response.getEntity();
		// getContentLength returns -1 when the length is unknown, so total can be -1 or 0 and
		// progress code must not divide by it.
		long total = entity == null ? 0 : entity.getContentLength();
		ByteArrayBuffer buffer = new ByteArrayBuffer(4096);
		try {
			if (entity != null) {
				InputStream in = entity.getContent();
				byte[] chunk = new byte[4096];
				int size;
				while (!stopped && (size = in.read(chunk)) != -1) {
					buffer.append(chunk, 0, size);
					onProcessing(buffer, total, chunk, size);
				}
			}
		} catch (IOException e) {
			sendFailureMessage(e, (String) null);
			return;
		}
		// After stop(), neither onSuccess nor a failure is reported; only the finish message
		// follows.
		if (!stopped) {
			onSuccess(buffer.toByteArray());
		}
	}
}
