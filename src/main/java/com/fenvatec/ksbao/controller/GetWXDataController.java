/*
 * Requests account data and a signature string through GetWXDataService and posts the outcome to
 * the caller's Handler. init must run first because it fills the service field that both methods
 * use. In both methods a failed request becomes a network error built by makeErrorMessage.
 */
package com.fenvatec.ksbao.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.service.GetWXDataService;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

public class GetWXDataController extends Controller{

	private static final long serialVersionUID = 1L;
	private GetWXDataService getWXDataService;
	@Override
	public void init(Context c) {
		super.init(c);
		getWXDataService = this.getContext().getComponent(GetWXDataService.class);
	}
	/**
	 * The token is passed after the callback, in the order the service expects. For a reply not
	 * marked ERROR_STRING, the whole raw content string is sent as obj for the caller to parse.
	 */
	public void getPersonalData(final Handler handler,String access_token) {
		getWXDataService.getAccessTokenData(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Message msg = makeMsg(content);
				if (msg.what != ERROR_STRING) {
					msg.what = SUCCESS;
					msg.obj = content;
				}
				handler.sendMessage(msg);
			}
			@Override
			public void onFailure(Throwable error, String content) {
				handler.sendMessage(makeErrorMessage(AppException.network(error)));
			}
		}, access_token);
		
	}
	
	/**
	 * This method does not use makeMsg. A null body gives ERROR, and only a parsed "Status" of "1"
	 * sets SUCCESS, with the "Data" string as obj.
	 */
	public void getWXSign(final Handler handler,String params) {
		getWXDataService.getWXSign(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Message msg = handler.obtainMessage();
				if (content!=null) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						String status = jsonObject.getString("Status");
						String data = jsonObject.getString("Data");
						if (status!=null&&status.equals("1")) {
							msg.what = SUCCESS;
							msg.obj = data;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					msg.what = ERROR;
				}
				handler.sendMessage(msg);
			}
			@Override
			public void onFailure(Throwable error, String content) {
				handler.sendMessage(makeErrorMessage(AppException.network(error)));
			}
		},params);
		
	}

}
