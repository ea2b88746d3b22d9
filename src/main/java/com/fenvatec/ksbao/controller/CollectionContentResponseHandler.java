/*
 * Handles the reply that carries collected questions, turning its JSON into a Message for the
 * Handler. A Body field holding the text null is reported as NOT_DATA instead of being parsed.
 * Otherwise a fresh ExamPaper is filled through analyzeTest and must end up with at least one
 * topic.
 */
package com.fenvatec.ksbao.controller;

import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

class CollectionContentResponseHandler extends AsyncHttpResponseHandler {
	CollectionContentResponseHandler(ExamController controller,
			Handler handler) {
		this.controller = controller;
		this.handler = handler;
	}

	public void onFailure(Throwable error) {
		this.handler.sendMessage(this.controller
				.makeErrorMessage(AppException.network(error)));
	}

	public void onSuccess(int statusCode, String content) {
		Message message = this.controller.makeMsg(content);
		if (message.what != Controller.ERROR_STRING) {
			try {
				JSONObject object = new JSONObject(content);
				// The comparison ignores case, so null, NULL and Null all count as empty. A
				// missing Body key throws JSONException and ends in an error message.
				if (object.getString("Body").equalsIgnoreCase("null")) {
					message.what = Controller.NOT_DATA;
				} else {
					ExamPaper paper = new ExamPaper();
					message.what = Controller.SUCCESS;
					message.obj = this.controller.analyzeTest(content,
							paper);
					if (paper.getTopicList().isEmpty()) {
						message.what = Controller.ERROR_STRING;
						message.obj = "获取试题失败，请稍后重试，如果还是无法使用请通过意见反馈给我们。";
					}
				}
			} catch (JSONException jsonException) {
				message = this.controller.makeErrorMessage(AppException
						.json(jsonException));
			} catch (Exception exception) {
				message = this.controller.makeErrorMessage(AppException
						.run(exception));
			}
		}
		this.handler.sendMessage(message);
	}

	private final Handler handler;
	final ExamController controller;
}
