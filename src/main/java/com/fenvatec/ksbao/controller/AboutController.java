/*
 * Fetches the about-us text through AboutService and sends one Message per request to the caller's
 * Handler. init must run before getAboutUs, because it looks up the service that getAboutUs calls.
 */
package com.fenvatec.ksbao.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.service.AboutService;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutController extends Controller {

	private static final long serialVersionUID = 7660761312853709904L;
	
	private AboutService aboutService;
	
	@Override
    public void init(Context context) {
        super.init(context);
        aboutService = getContext().getComponent(AboutService.class);
    }
	
	public void getAboutUs(final Handler handler) {
		aboutService.getAboutUs(new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String content) {
				Message msg = makeMsg(content);
                if (msg.what != ERROR_STRING) { // 如果没有接口访问异常
                	try {
                		JSONObject jobj = new JSONObject(content);
                		// get throws JSONException when Body is absent, so a reply without it goes
                		// to the error path.
                		String body = jobj.get("Body").toString();
                		msg.what = SUCCESS;
                		msg.obj = body;
                	} catch (JSONException e) {
                		handler.sendMessage(makeErrorMessage(AppException.json(e)));
                		// Returning here stops the unparsed msg from also being sent.
                		return;
                	}
                }
                handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(Throwable error) {
				// Network failures are wrapped as an AppException error message instead of a
				// result.
				handler.sendMessage(makeErrorMessage(AppException.network(error)));
			}
		});
	}

}
