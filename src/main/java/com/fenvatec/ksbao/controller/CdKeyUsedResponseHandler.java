/*
 * Handles the server reply to a CD-key use request. On success it builds a message with the
 * controller's makeMsg, then replaces its what with 1 or -1 based on the JSON "success" field and
 * posts it to resultHandler. A transport failure only shows a toast and posts nothing, while
 * unparsable JSON posts an exception error message instead.
 */
package com.fenvatec.ksbao.controller;

import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

class CdKeyUsedResponseHandler extends AsyncHttpResponseHandler {

	final ActivationController controller;
	private final Handler resultHandler;

	CdKeyUsedResponseHandler(ActivationController controller,Handler resultHandler){
		this.controller=controller;
		this.resultHandler = resultHandler;
	}
	@Override
	public void onFailure(Throwable error, String content) {
		AppException.http(error).makeToast(controller.getContext());
	}
	
	@Override
	public void onSuccess(int statusCode, String content) {
		
		Message msg = controller.makeMsg(content);
		
		try {
			JSONObject json = new JSONObject(content);
			// The match ignores case, so "TRUE" counts as success; a missing "success" key throws
			// JSONException and lands in the catch.
			if(json.getString("success").equalsIgnoreCase("true")){
				msg.what = 1;
			}
			else{
				msg.what = -1;
			}
			

			resultHandler.sendMessage(msg);
		} catch (JSONException e) {
			resultHandler.sendMessage(controller.makeErrorMessage(AppException.json(e)));
		}
		
	}

}
