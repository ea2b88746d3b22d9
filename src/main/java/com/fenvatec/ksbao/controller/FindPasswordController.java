/*
 * Turns password-recovery HTTP replies into Handler messages for the caller. init must run before
 * either request method, because it fetches the FindPasswordService that both use. Each method
 * gives the service an anonymous response handler whose callbacks parse the JSON body and post a
 * Message marked SUCCESS or ERROR, or an error message built by makeErrorMessage.
 */
package com.fenvatec.ksbao.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.service.FindPasswordService;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;
import com.fenvatec.ksbao.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordController extends Controller {

    
	private static final long serialVersionUID = -4567898654434567L;
	
	/**
	 * Null until init runs, and both request methods dereference it.
	 */
	private FindPasswordService findPasswordService;

  
    @Override
    public void init(Context c) {
        super.init(c);
        findPasswordService = this.getContext().getComponent(FindPasswordService.class);
    }
    
    /**
     * The result depends on the boolean "Body" field: true gives SUCCESS and false gives ERROR.
     * Any other contents come from what makeMsg built.
     */
    public void getPassword(String usernumber, String uservalidatecode, final Handler handler){
    	findPasswordService.getPassword(usernumber, uservalidatecode, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String response) {
				Message msg = makeMsg(response);
				// Replies that makeMsg already marked ERROR_STRING skip parsing and are posted as
				// they are.
				if (msg.what != ERROR_STRING) {
					try {
						JSONObject json = new JSONObject(response);
						boolean success =  json.getBoolean("Body");
						if (success) {
							msg.what = SUCCESS;
						} else {
							msg.what = ERROR;
						}
					} catch (JSONException e) {
						handler.sendMessage(makeErrorMessage(AppException.json(e)));
					}
				}
				handler.sendMessage(msg);
			}
			@Override
			public void onFailure(Throwable error, String content) {
				handler.sendMessage(makeErrorMessage(AppException.http(error)));
			}
    	});
    }
    public void getFindPassword(String username,final Handler handler){
    	findPasswordService.getFindPassword(username, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String response) {
				Message msg = makeMsg(response);
				if (msg.what != ERROR_STRING) {
					try {
						JSONObject json = new JSONObject(response);
						String message =  json.getString("Message");
						String state = json.getString("State");
						// State goes into arg1 only when it is numeric. A non-numeric state leaves
						// arg1 at its default, while what is still SUCCESS and obj carries the
						// server's "Message" text.
						if (state!=null&&StringUtils.isNum(state)) {
							msg.arg1 = Integer.parseInt(state);
						}
							msg.what = SUCCESS;
							msg.obj = message;
					} catch (JSONException e) {
						handler.sendMessage(makeErrorMessage(AppException.json(e)));
						// Returning here keeps the half-filled msg from also being posted after
						// the error message.
						return;
					}
				}
				handler.sendMessage(msg);
			}
			@Override
			public void onFailure(Throwable error) {
				handler.sendMessage(makeErrorMessage(AppException.http(error)));
			}
    	});
    }
    
}
