/*
 * Sends a password change request with the old and new passwords and reports the outcome to an
 * Android Handler as a single Message. init must be called first, since it obtains the
 * SecuritySettingsService from the context. When makeMsg does not mark the reply as ERROR_STRING,
 * the top-level Body value is turned into text and delivered with what set to SUCCESS. JSON and
 * network failures become error messages.
 */
package com.fenvatec.ksbao.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.service.SecuritySettingsService;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全设置
 */
public class SecuritySettingsController extends Controller {

    private static final long serialVersionUID = -8732384333708953587L;
    
    private SecuritySettingsService securitySettingsService;
    
    @Override
    public void init(Context context) {
        super.init(context);
        
        securitySettingsService = this.getContext().getComponent(SecuritySettingsService.class);
    }
    
    /**
     * 修改密码
     * @param handler
     */
    public void getChangePasswrod(final Handler handler, final String OldPassword, final String NewPassword){
    
        // The service takes the old password, then the new one, then the callback, while this
        // method takes the handler first.
        securitySettingsService.getChangePassword(OldPassword, NewPassword, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                
                Message msg = makeMsg(response);
                if(msg.what != ERROR_STRING) {
                    
                    try {
                        
                        JSONObject jsonBody = new JSONObject(response);
                        Object result = jsonBody.get("Body");
                        
                        msg.what = SUCCESS;
                        // toString gives the text of a string Body, or the JSON text of an object
                        // or array Body, so a successful result reaches the handler as a String.
                        msg.obj = result.toString();
                    } catch (JSONException e) {
                        handler.sendMessage(makeErrorMessage(AppException.json(e)));
                        // Returning prevents a second message, so the handler sees only the JSON
                        // error.
                        return;
                    }
                }
                handler.sendMessage(msg);
            }
            
            @Override
            public void onFailure(Throwable error) {
                handler.sendMessage(makeErrorMessage(AppException.network(error)));
            }
        });
    }
}
