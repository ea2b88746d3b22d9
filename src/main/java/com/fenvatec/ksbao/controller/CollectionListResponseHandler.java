/*
 * Builds the list of collected subjects from the reply and posts it to the Handler as a List of
 * Maps. Each element of the JSON Body array becomes one Map with the keys Subject, SbjId and
 * TestNum, read from the fields Subject1, Sbjid and TestNum.
 */
package com.fenvatec.ksbao.controller;

import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CollectionListResponseHandler extends AsyncHttpResponseHandler {
	CollectionListResponseHandler(ExamController controller,
			Handler handler) {
		this.controller = controller;
		this.handler = handler;
	}

	public void onFailure(Throwable error, String content) {
		this.handler.sendMessage(this.controller
				.makeErrorMessage(AppException.http(error)));
	}

	public void onSuccess(int statusCode, String content) {
		Message message = this.controller.makeMsg(content);
		if (message.what != Controller.ERROR_STRING) {
			try {
				List list = new ArrayList();
				JSONObject object = new JSONObject(content);
				JSONArray array = object.getJSONArray("Body");
				// The loop has no condition of its own. Reaching the end of the array sets SUCCESS
				// and the list, so an empty Body yields SUCCESS with an empty list.
				for (int i = 0;; i++) {
					if (i >= array.length()) {
						message.what = Controller.SUCCESS;
						message.obj = list;
						break;
					}
					Map map = new HashMap();
					map
							.put("Subject",
									array.getJSONObject(i).getString(
											"Subject1"));
					map.put("SbjId",
							array.getJSONObject(i).getString("Sbjid"));
					// TestNum is wrapped into display text; for example, a value of 12 becomes
					// 共12题.
					map.put("TestNum",
							"共"
									+ array.getJSONObject(i).getString(
											"TestNum") + "题");
					list.add(map);
				}
			} catch (JSONException jsonException) {
				message = this.controller.makeErrorMessage(AppException
						.json(jsonException));
			}
		}
		this.handler.sendMessage(message);
	}

	private final Handler handler;
	final ExamController controller;
}
