/*
 * Reads the list of question types from the reply and posts it to the Handler as a List of Maps.
 * Each Body element yields an id from StyleID, a name from Style1, a type from Type, and a count.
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

class TopicTypesResponseHandler extends AsyncHttpResponseHandler {
	TopicTypesResponseHandler(ExamController controller,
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
				JSONArray array = object.getJSONArray("Body");
				List list = new ArrayList();
				// The exit check inside the loop sets SUCCESS and the list, so an empty Body array
				// gives SUCCESS with an empty list.
				for (int i = 0;; i++) {
					if (i >= array.length()) {
						message.what = Controller.SUCCESS;
						message.obj = list;
						break;
					}
					JSONObject item = array.getJSONObject(i);
					Map map = new HashMap();
					map.put("id",
							Integer.valueOf(item.getInt("StyleID")));
					map.put("name", item.getString("Style1"));
					map.put("type", item.getString("Type"));
					// The count is the constant 5 for every type; it is not read from the reply.
					map.put("count", Integer.valueOf(5));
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
