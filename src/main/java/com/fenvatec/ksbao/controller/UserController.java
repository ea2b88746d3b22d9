/*
 * Connects screens to UserService for account tasks: login, logout, registration, verification
 * codes, field-availability checks, data migration and notices. Each request method gives
 * UserService an AsyncHttpResponseHandler whose callbacks turn the JSON reply into an
 * android.os.Message, mostly through makeMsg from the base Controller, and post it to the caller's
 * Handler (getNoticeOld instead stores its result in properties). init must run first, because it
 * fetches the UserService that every request method dereferences without a check; only logout
 * guards against null. Login and logout also change shared AppContext state: the session's user
 * and login flag, the disk-cached session, stored properties and app caches.
 */
package com.fenvatec.ksbao.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.Notice;
import com.fenvatec.ksbao.bean.User;
import com.fenvatec.ksbao.service.UserService;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;
import com.fenvatec.ksbao.service.http.HttpFactory;
import com.fenvatec.ksbao.util.DiskCacheUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户管理业务Controller
 * 
 * 对用户信息管理相关的数据操作和网络访问
 * 
 */
public class UserController extends Controller {

	private static final long serialVersionUID = 4854317074281846306L;

	public static final String TAG = UserController.class.getName();
	/**
	 * Looked up in init from the AppContext's components, and null until init runs.
	 */
	private UserService userService;
	
	/**
	 * getRegister puts these in Message.what to say which field a reply is about: EMAIL for
	 * datatype "email", MOBILE for "tel" and USERNAME for "username".
	 */
	public static final int EMAIL    = 0x64;
	public static final int MOBILE   = 0xC8;
	public static final int USERNAME = 0x12C;
	public static final int REG      = 0x190;

	/**
	 * 初始化Controller
	 * 
	 * @param context
	 *            应用上下文对象
	 */
	@Override
	public void init(Context context) {
		super.init(context);
		userService = getContext().getComponent(UserService.class);
	}

	/**
	 * Sends the credentials. On a parsed success it sets the user's fields from the reply Body,
	 * stores the user in the session, marks the session logged in and caches it to disk; the
	 * handler then receives SUCCESS with the User as obj.
	 */
	public void login(final User user, final Handler handler) {

		userService.login(user, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				Log.i(TAG, "登录成功, Cookie: " + HttpFactory.getCookie());
				Message msg = makeMsg(content);
				if (msg.what != ERROR_STRING) {
					try {
						JSONObject result = new JSONObject(content);
						String message = result.getString("Message");
						// A what of 201 from makeMsg is sent as ERROR_STRING carrying the server's
						// Message text, and the method returns before the session is touched.
						if(msg.what == 201){
							msg.what = ERROR_STRING;
							msg.obj = message;
							handler.sendMessage(msg);
							return;
						}
						
						user.setId(result.getJSONObject("Body").getString("ID"));
						user.setPass(result.getJSONObject("Body").getString("UserName"));
						msg.what = SUCCESS;
						msg.obj = user;
						
						// 清除旧的缓存id
						getContext().clearAllCache(false);
						getContext().getSession().setUser(user);
						getContext().getSession().setLogin(true);
						// Persists the whole session under the key "session" with
						// Integer.MAX_VALUE as its lifetime; logout deletes the same key.
						DiskCacheUtil.writeCache(getContext(), "session", getContext().getSession(), true, Integer.MAX_VALUE);
					} catch (JSONException e) {
						handler.sendMessage(makeErrorMessage(AppException.json(e)));
					}
				} else {
					// On an error reply the session is marked logged out and the stored "password"
					// property is removed.
					getContext().getSession().setLogin(false);
					getContext().removeProperty("password");
				}
				handler.sendMessage(msg);

				Log.i(TAG, "Login: " + content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// 返回错误信息
				getContext().getSession().setUser(null);
				// On a transport failure the session user is cleared and the handler gets an error
				// built from the HTTP exception.
				handler.sendMessage(makeErrorMessage(AppException.http(error)));
			}

		});

	}
	/**
	 * Asks the server to send mail to the address; success delivers SUCCESS with the server's
	 * Message text as obj. Its error and failure paths match login's, including clearing the login
	 * flag, the password property and the session user.
	 */
	public void sendEmail(String email, final Handler handler) {

		userService.sendEmail(email, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				Message msg = makeMsg(content);
				if (msg.what != ERROR_STRING) {
					try {
						JSONObject result = new JSONObject(content);
						String message = result.getString("Message");
						msg.what = SUCCESS;
						msg.obj =message;
						
					} catch (JSONException e) {
						handler.sendMessage(makeErrorMessage(AppException.json(e)));
					}
				} else {
					getContext().getSession().setLogin(false);
					getContext().removeProperty("password");
				}
				handler.sendMessage(msg);

				Log.i(TAG, "Login: " + content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// 返回错误信息
				getContext().getSession().setUser(null);
				handler.sendMessage(makeErrorMessage(AppException.http(error)));
			}

		});

	}
	/**
	 * 注销
	 */
	public boolean logout() {
		
		// Only when the session is already logged out are the remember-password flag and both
		// stored password properties reset; a logged-in session keeps them.
		if(!getContext().getSession().isLogin()) {
			getContext().setProperty("remb_pwd", "false");
			getContext().setProperty("newksbao_rempsw", "");
			getContext().setProperty("password", "");
		}
		// Removes what login stored: the disk-cached session, the login flag, the caches and the
		// stored cookie property.
		DiskCacheUtil.deleteCache(getContext(), "session", true);
		getContext().getSession().setLogin(false);
		getContext().clearAllCache(false);
		getContext().removeProperty("cookie_store");
		if(userService != null){
			userService.logout();
		}
		getContext().getSession().setUser(null);
		
		// Returns true on every path; no step reports failure.
		return true;
	}
	
	/**获取公告列表*/
	public void getNotice(AppContext appContext, final Handler handler){
		// Drops the first character of the version name and joins the rest with the subject's
		// subname, so "v2.1" and "X" give "2.1/X". If subname is null, no request is sent and the
		// handler gets nothing.
		String version = appContext.getAppVersionName().substring(1);
	    String courses = getContext().getSession().getSubject().getSubname();
	    if(courses != null){
	    	String apptype = version+"/"+courses;
	    	userService.getNotice(apptype, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, String content) {
					Message msg = makeMsg(content);
					switch (msg.what){
					case ERROR_STRING:
						break;
					default:
						try {
							JSONObject jsonObj = new JSONObject(content);
							List<Notice> notices = new ArrayList<Notice>();
							// Each Body entry is itself an array read as [title, content, time]. A
							// null Body leaves the list empty, and the empty list still replaces
							// the subject's notice list.
							boolean isNull = jsonObj.isNull("Body");
							if(!isNull){
								JSONArray bodyArray = jsonObj.getJSONArray("Body");
								for(int i = 0; i< bodyArray.length(); i++){
									JSONArray noticeJsonArray = bodyArray.getJSONArray(i);
									Notice notice = new Notice();
									notice.setTitle(noticeJsonArray.getString(0));
									notice.setContent(noticeJsonArray.getString(1));
									notice.setTime(noticeJsonArray.getString(2));
									
									notices.add(notice);
								}
							}
							
							getContext().getSession().getSubject().setNoticeList(notices);
							// The handler gets makeMsg's message unchanged. On ERROR_STRING or a
							// JSON error nothing is sent.
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}); 
	    }
	}
	public void getNoticeOld(AppContext appContext){
		// Sends the same request keyed by the subject's extra field, with no handler. The reply's
		// Message text is recorded in stored properties, and isNotice is set to "true" whenever
		// that text has not been seen before.
		String version = appContext.getAppVersionName().substring(1);
	    String courses = getContext().getSession().getSubject().getExtra();
	    if(courses != null){
	    	String apptype = version+"/"+courses;
	    	userService.getNotice(apptype, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, String content) {
					Message msg = makeMsg(content);
					switch (msg.what){
					case ERROR_STRING:
						break;
					default:
						try {
							JSONObject jsonObj = new JSONObject(content);
							String message = jsonObj.getString("Message");
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");   
							Date date = new Date();
							String time = format.format(date);
							System.out.println("时间："+ time);
							// The three properties hold JSON objects used as lists, keyed
							// notice_content0, notice_content1 and so on, and notice_time0 and so
							// on. When notice_conetent is absent, all three are created with index
							// 0.
							if(getContext().containsProperty("notice_conetent")){
								String ArrayJson = getContext().getProperty("notice_conetent");
								System.out.println(ArrayJson);
								JSONObject notice_conetent = new JSONObject(ArrayJson);
								JSONObject notice_history = new JSONObject(getContext().getProperty("notice_history"));
								String timeJson = getContext().getProperty("notice_time");
								JSONObject timeArray = new JSONObject(timeJson);
								int i = 0;
								// Linear scan of the history for the same text. i reaches the
								// history length only when nothing matches; for example, two
								// non-matching entries leave i = 2, and the text is stored as
								// notice_content2.
								for(; i < notice_history.length(); i++){
									String item = notice_history.getString("notice_content"+String.valueOf(i));
									if(item.equals(message))
										break;
									}
								if(i == notice_history.length()){
									getContext().setProperty("isNotice", "true");
									notice_history.put("notice_content"+String.valueOf(i), message);
									// The time and content keys use each object's own current size
									// as the next index.
									timeArray.put("notice_time" + String.valueOf(timeArray.length()), time);
									notice_conetent.put("notice_content"+String.valueOf(notice_conetent.length()), message);
									getContext().setProperty("notice_history",notice_history.toString());
									getContext().setProperty("notice_conetent", notice_conetent.toString());
									getContext().setProperty("notice_time", timeArray.toString());
								}
					
							}else{
								getContext().setProperty("isNotice", "true");
								JSONObject notice_history = new JSONObject();
								JSONObject timeArray = new JSONObject();
								timeArray.put("notice_time" + String.valueOf(0), time);
								notice_history.put("notice_content"+String.valueOf(0), message);
								getContext().setProperty("notice_history", notice_history.toString());
								// The content list starts as the same JSON text as the history.
								getContext().setProperty("notice_conetent", notice_history.toString());
								getContext().setProperty("notice_time", timeArray.toString());
							}	
						} catch (JSONException e) {
							AppException.json(e).makeToast(getContext());
						}
					}
				}

				@Override
				public void onFailure(Throwable error) {
					AppException.http(error).makeToast(getContext());
				}
			}); 
	    }
	}
	public void reg(final String username, final String password, final String email, final String tel, final String vcode, final Handler handler){
		// Any non-error reply becomes SUCCESS, with makeMsg's obj left as it is. Transport
		// failures go to makeErrorMessage with the raw Throwable.
		userService.reg(username, password, email, tel, vcode, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
	    		Message msg = makeMsg(content);
	    		if(msg.what != ERROR_STRING)	msg.what = SUCCESS;
	    		handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				handler.sendMessage(makeErrorMessage(error));
			}
			
		});
	}
	
	public void setVerificationCode(String guid, final Handler handler) {
		// Same reply handling as reg: non-error becomes SUCCESS, and failures pass the raw
		// Throwable to makeErrorMessage.
		userService.setVerificationCode(guid, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Message msg = makeMsg(content);
	    		if(msg.what != ERROR_STRING)	msg.what = SUCCESS;
	    		handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				handler.sendMessage(makeErrorMessage(error));
			}
		});
	}
	
	public void getVerificationCode(int query, final Handler handler) {
		// The query value is passed through unchanged, and the reply is handled as in reg.
		userService.getVerificationCode(query, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Message msg = makeMsg(content);
	    		if(msg.what != ERROR_STRING)	msg.what = SUCCESS;
	    		handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				handler.sendMessage(makeErrorMessage(error));
			}
		});
	}
	
	public void getVerificationGuid(final Handler handler) {
		// On a non-error reply, obj becomes the reply's guid string. A JSON error is only printed,
		// and the handler still gets makeMsg's message.
		userService.getVerificationGuid(new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				JSONObject result;
				Message msg = makeMsg(content);
				try {
					result = new JSONObject(content);
					if(msg.what != ERROR_STRING){
						msg.what = SUCCESS;
						msg.obj = result.getString("guid");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    		
	    		handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				handler.sendMessage(makeErrorMessage(error));
			}
		});
	}
	
	public void postVerificationGuid(String guid, String username, String identity, int type, final Handler handler) {
		// Success is decided by the reply's isSuccess field equalling "true", not by makeMsg. Any
		// other value sends ERROR_STRING with the reply's msg text.
		userService.postVerificationGuid(guid, username, identity, type,  new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				JSONObject result;
				Message msg = makeMsg(content);
				try {
					result = new JSONObject(content);
					if(result.getString("isSuccess").equals("true")){
						msg.what = SUCCESS;
					}else{
						msg.what = ERROR_STRING;
						msg.obj = result.getString("msg");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				handler.sendMessage(makeErrorMessage(error));
			}
		});
	}
	public void getRegister(String url, final String datatype, final Handler handler) {
		// Checks one registration field through getWord. arg1 is 1 when Body is true, and -1 when
		// Body is false or the reply is an error; obj carries Message. A datatype other than the
		// three known ones leaves what as makeMsg set it.
		userService.getWord(url, datatype, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Message msg = makeMsg(content);
				if(msg.what != ERROR_STRING){
					JSONObject result;
					try {
						result = new JSONObject(content);
						msg.obj = result.getString("Message");
						if(result.getBoolean("Body"))
							msg.arg1 = 1;
						else
							msg.arg1 = -1;
						
					} catch (JSONException e) {
						// A JSON failure sends only the error message and returns before what is
						// set from datatype.
						handler.sendMessage(makeErrorMessage(AppException.json(e)));
						return;
					}
				}else{
					msg.arg1 = -1;
				}
				if(datatype.equals("email"))
					msg.what = EMAIL;
				else if(datatype.equals("tel"))
					msg.what = MOBILE;
				else if(datatype.equals("username"))
					msg.what = USERNAME;

				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(Throwable error) {
				handler.sendMessage(makeErrorMessage(AppException.http(error)));
			}
		});
	}

	public void GuideDataToNewKsbao_controller(final User user , final Handler handler){
		// Success is decided by the reply's status field equalling "200", and obj carries the
		// reply's msg text. Any other status sends ERROR with the same msg text.
		userService.GuideDataToNewKsbao_server(user,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Message msg = makeMsg(content);

				try {
					JSONObject json = new JSONObject(content);
					if (json.getString("status").equals("200")){
						msg.what = SUCCESS;
						msg.obj =json.getString("msg");
					}
					else {
						msg.what = ERROR;
						msg.obj =json.getString("msg");
					}
				}catch(JSONException e){
					handler.sendMessage(makeErrorMessage(AppException.json(e)));
				}
				handler.sendMessage(msg);
			}
			@Override
			public void onFailure(Throwable error) {
				// A transport failure sends an error built from the HTTP exception.
				handler.sendMessage(makeErrorMessage(AppException.http(error)));
			}
		});
	}
}
