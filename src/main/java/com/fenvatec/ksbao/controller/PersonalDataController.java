/*
 * Fetches, submits and unbinds a user's personal data over asynchronous HTTP and reports each
 * outcome to an Android Handler as a Message. init must run first, because it is the only place
 * the PersonalDataService field is obtained from the context. Each public method passes an
 * anonymous AsyncHttpResponseHandler to the service. Its onSuccess takes the Message built by
 * makeMsg from the raw response, and only when that message's what is not ERROR_STRING does it
 * parse the JSON, set what to SUCCESS and put the result in obj. Every invoked callback sends
 * exactly one message: the parsed one, the unchanged makeMsg one, or an error from
 * makeErrorMessage wrapping a JSON or network AppException.
 */
package com.fenvatec.ksbao.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.PersonalData;
import com.fenvatec.ksbao.service.PersonalDataService;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class PersonalDataController extends Controller {

    private static final long serialVersionUID = -6518567585495187794L;
    /**
     * Assigned only in init and null until then, so calling any request method before init fails
     * when it dereferences this field.
     */
    private PersonalDataService personalDataService;

    @Override
    public void init(Context context) {
        super.init(context);
        
        personalDataService = this.getContext().getComponent(PersonalDataService.class);
    }
    
    /**
     * 获取个人信息
     *
     * @param handler
     */
    public void getPersonalData(final Handler handler) {

        personalDataService.getPersonalData(new AsyncHttpResponseHandler() {
        
            @Override
            public void onSuccess(int statusCode, String response) {
                
                // When makeMsg marks the reply as ERROR_STRING, parsing is skipped and this same
                // message reaches the handler unchanged at the end.
                Message msg = makeMsg(response);
                if(msg.what != ERROR_STRING) {
                    try {
                        
                        // The profile sits under the top-level Body object. If Body or any key
                        // read below is absent, a JSONException is thrown and the whole profile is
                        // reported as an error rather than delivered partly filled.
                        JSONObject jsonBody = new JSONObject(response).getJSONObject("Body");
                        final PersonalData personalData = new PersonalData();
                        personalData.setAddress(jsonBody.getString("Address"));
                        personalData.setBirthday(jsonBody.getString("Birthday"));
                        personalData.setEmail(jsonBody.getString("Email"));
                        personalData.setId(jsonBody.getString("ID"));
                        personalData.setLoginCheckCode(jsonBody.getString("LoginCheckCode"));
                        personalData.setNickName(jsonBody.getString("NickName"));
                        personalData.setPassword(jsonBody.getString("Password"));
                        // Sex is read as a boolean, so a value that is neither a JSON boolean nor
                        // the text true or false raises JSONException.
                        personalData.setSex(jsonBody.getBoolean("Sex"));
                        personalData.setTel(jsonBody.getString("Tel"));
                        personalData.setUserName(jsonBody.getString("UserName"));
                        
                        msg.what = SUCCESS;
                        // On success the handler receives the filled PersonalData bean as obj.
                        msg.obj = personalData;
                    } catch (JSONException e) {
                        // Returning here keeps the partly built msg from also being sent, so the
                        // handler gets only the JSON error.
                        handler.sendMessage(makeErrorMessage(AppException.json(e)));
                        return;
                    }
                }
                handler.sendMessage(msg);
            }
            
            @Override
            public void onFailure(Throwable error) {
                // Transport failures become a network AppException, and no response body is
                // examined.
                handler.sendMessage(makeErrorMessage(AppException.network(error)));
            }
        });
    }
    
    /**
     * 提交修改的信息
     * @param personalData
     * @param handler
     */
    public void setPersonalData(final PersonalData personalData, final Handler handler){
        
        // The callback reads only the top-level Message value of the reply, not an updated
        // profile.
        personalDataService.setPersonalData(personalData, new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, String response) {
                
                Message msg = makeMsg(response);
                if(msg.what != ERROR_STRING) {
                    
                    try {
                        JSONObject jsonBody = new JSONObject(response);
                        msg.what = SUCCESS;
                        // get returns the raw JSON value, so obj may be a String or another JSON
                        // type, and a missing Message key throws JSONException.
                        msg.obj = jsonBody.get("Message");
                    } catch (JSONException e) {
                        handler.sendMessage(makeErrorMessage(AppException.json(e)));
                        return;
                    }
                }
                handler.sendMessage(msg);
            }
            
            @Override
            public void onFailure(Throwable error, String content) {
                handler.sendMessage(makeErrorMessage(AppException.network(error)));
            }
        });
    }
    
    /**
     * 解除绑定
     * @param handler
     */
    public void unbundling(final Handler handler){
    
        // Response handling matches setPersonalData: on success the top-level Message value
        // becomes obj.
        personalDataService.unbundling(new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, String response) {
                
                Message msg = makeMsg(response);
                if(msg.what != ERROR_STRING) {
                    
                    try {
                        JSONObject jsonBody = new JSONObject(response);
                        msg.what = SUCCESS;
                        msg.obj = jsonBody.get("Message");
                    } catch (JSONException e) {
                        handler.sendMessage(makeErrorMessage(AppException.json(e)));
                        return;
                    }
                }
                handler.sendMessage(msg);
            }
            
            @Override
            public void onFailure(Throwable error, String content) {
                handler.sendMessage(makeErrorMessage(AppException.network(error)));
            }
        });
    }
    
    /**
     * 获取绑定标识
     * @param handler
     */
    public void getFlag(final Handler handler){
    
        personalDataService.getFlag(new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, String response) {
                
                Message msg = makeMsg(response);
                if(msg.what != ERROR_STRING) {
                    
                    try {
                        JSONObject jsonBody = new JSONObject(response);
                        String Flag = jsonBody.getString("Message");
                        msg.what = SUCCESS;
                        // Only an exact, case-sensitive match of tel yields tel. Any other text,
                        // for example Tel or phone, is reported as email, so a successful reply
                        // always carries one of those two strings.
                        if(Flag.equals("tel")) {
                            msg.obj = "tel";
                        } else {
                            msg.obj = "email";
                        }
                    } catch (JSONException e) {
                        handler.sendMessage(makeErrorMessage(AppException.json(e)));
                        return;
                    }
                }
                handler.sendMessage(msg);
            }
            
            @Override
            public void onFailure(Throwable error, String content) {
                handler.sendMessage(makeErrorMessage(AppException.network(error)));
            }
        });
    }
    

}
