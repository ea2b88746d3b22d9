/*
 * Sends user feedback and fetches or deletes the user's earlier feedback records. feedback gathers
 * the subject names and user name from the session and the version from AppContext, builds a JSON
 * body and posts it. A clientType of 1 adds one extra header; any other value posts with no extra
 * headers.
 */
package com.fenvatec.ksbao.service;

import android.util.Log;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;
import com.fenvatec.ksbao.util.ApiUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈服务类
 * 
 * 
 */
public class FeedbackService extends AbstractHttpService {
	private static final long serialVersionUID = 986855455667633L;
	/**
	 * The tag is SubjectService's class name, so these log lines appear under that class's tag.
	 */
	private static final String TAG = SubjectService.class.getName();

	/**
	 * 反馈
	 * 
	 * @param clientType
	 *            1：纠错
	 * @param content
	 * @param starNum
	 * @param model
	 * @param responseHandler
	 */
	public void feedback(int clientType, String content, String starNum,
			String model, AsyncHttpResponseHandler responseHandler) {
		
		// The session must hold both a subject and a user, or these calls throw a
		// NullPointerException.
		String subname = getContext().getSession().getSubject().getSubname();
		String userName = getContext().getSession().getUser().getUsername();
		String subjectName = getContext().getSession().getSubject().getName();
		String versionName = AppContext.getAppContext().getAppVersionName();

		String url = ApiUtils.formatUrl(getContext(), R.string.post_feedback);

		Log.i(TAG, "request url: " + url);
		StringEntity entity = null;
		try {
			JSONObject json = new JSONObject();
			json.put("AppCName", subjectName);
			json.put("AppEName", subname);
			json.put("AppVersion", versionName);
			json.put("Content", content);
			json.put("StarNum", starNum);
			json.put("UserName", userName);
			json.put("MODEL", model);
			// phone is always sent as an empty string.
			json.put("phone", "");

			entity = new StringEntity(json.toString(), "UTF-8");
			Log.i(TAG, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Stays null for any clientType other than 1 and is handed to post as null.
		Header headers[] = null;

		if (clientType == 1) {
			/*
			 * 纠错时在http header添加Client-Type标识：
			 * Client-Type: Entitled_Revised_Wrong
			 */
			headers = new Header[1];
			headers[0] = new BasicHeader("Client-Type",
					"Entitled_Revised_Wrong");
		}

		post(url, headers, entity, "text/json", responseHandler);

	}

	/**
	 * 获得自己意见的记录
	 * 
	 * @param responseHandler
	 */
	public void getFeedbackrecord(AsyncHttpResponseHandler responseHandler) {
		String url = ApiUtils.formatUrl(getContext(), R.string.get_feedback_record);

		Log.i(TAG, "request: " + url);
		get(url, responseHandler);
	}

	/**
	 * 删除反馈信息
	 * 
	 * @param eid
	 * @param salt
	 * @param responseHandler
	 */
	public void getDelete(String eid, String salt,
			AsyncHttpResponseHandler responseHandler) {
		// eid and salt are joined into one template argument: eid "12" and salt "ab" give "12/ab".
		String pathParams = eid + "/" + salt;
		String url = ApiUtils.formatUrl(getContext(), R.string.get_feedback_delete,
				pathParams);

		Log.i(TAG, "request: " + url);
		get(url, responseHandler);

	}

}
