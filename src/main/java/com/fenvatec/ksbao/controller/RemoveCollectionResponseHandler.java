/*
 * Reports the result of removing a collected question: the reply's Body value is handed to the
 * Handler unchanged as message.obj, with SUCCESS. Network failures and parse errors become error
 * messages built by the controller.
 */
package com.fenvatec.ksbao.controller;

import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

class RemoveCollectionResponseHandler extends AsyncHttpResponseHandler {
	RemoveCollectionResponseHandler(ExamController controller,
			Handler handler) {
		this.controller = controller;
		this.handler = handler;
	}

	public void onFailure(Throwable error, String content) {
		this.handler.sendMessage(this.controller
				.makeErrorMessage(AppException.network(error)));
	}

	public void onSuccess(int statusCode, String content) {
		Message message = this.controller.makeMsg(content);
		if (message.what != Controller.ERROR_STRING) {
			try {
				JSONObject object = new JSONObject(content);
				message.what = Controller.SUCCESS;
				// get returns whatever JSON type Body holds, so the receiver must cast obj itself.
				// A missing Body key throws JSONException and becomes an error message.
				message.obj = object.get("Body");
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
