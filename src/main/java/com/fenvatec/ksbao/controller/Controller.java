/*
 * Base class for controllers that turn server response strings into Android Messages for UI
 * handlers, using the what-codes declared below. makeMsg treats an empty or "error" response as a
 * missing response, copies the JSON "State" into what, and acts on "LoginState" by updating the
 * session or, for value 2, forcing a logout and opening the relogin screens. The makeErrorMessage
 * overloads wrap an exception or a text so receivers can read what to learn obj's type.
 */
package com.fenvatec.ksbao.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.core.Component;
import com.fenvatec.ksbao.ui.UIMessage;
import com.fenvatec.ksbao.ui.UISubjectCenter;
import com.fenvatec.ksbao.util.StringUtils;

import org.json.JSONObject;

public abstract class Controller extends Component {

	private static final long serialVersionUID = 8470573307397072550L;
	
	/**
	 * Codes shared with receiving handlers; NOT_RESPONSE goes in arg1 rather than what, to tell an
	 * empty reply apart from other ERROR_STRING cases.
	 */
	public static final int ERROR = -1,
							 SUCCESS = 1,
							 START = 2,
							 PROCESSING = 3,
							 ERROR_STRING = -2,
							 ERROR_EXCEPTION = -4,
							 NOT_DATA = 10,
							 NOT_RESPONSE = -10000;

	public void startActivity(Intent intent) {
		// setFlags replaces any flags already on the intent, leaving only FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}
	@Override
	public void init(Context context) {
		super.init(context);
		Log.i(getClass().getName(), "init "+getClass().getSimpleName());
	}
	@Override
	public void destroy(Context context) {
		super.destroy(context);
		Log.i(getClass().getName(), "destroy "+getClass().getSimpleName());
	}
	

	
	public Message makeErrorMessage(final Throwable error) {
		Message msg = Message.obtain();
        msg.what = Controller.ERROR_EXCEPTION;
        msg.obj = error;
        return msg;
	}
	
	public Message makeErrorMessage(final String errorStr) {
		Message msg = Message.obtain();
        msg.what = Controller.ERROR_STRING;
        msg.obj = errorStr;
        return msg;
	}
	
	public Message makeMsg(String responseStr){
		
		//请求是否成功状态码
		Message msg = Message.obtain();
		
		
		try {
			// The literal "error" matches in any case; obj gets user-facing text and arg1 gets
			// NOT_RESPONSE.
			if(StringUtils.isEmpty(responseStr)||responseStr.equalsIgnoreCase("error"))
			{
				msg.what = Controller.ERROR_STRING;
				msg.obj = "没有获取到请求内容";
				msg.arg1 = NOT_RESPONSE;
					
			}else{
				Log.i("makeMsg", responseStr);
				JSONObject jsonObject = new JSONObject(responseStr);
				// A reply with only "Body" makes getInt("State") throw, so the catch returns the
				// message with what still unset.
				if(jsonObject.has("State") || jsonObject.has("Body"))
				{
					// Server states pass straight through as what, except that 200 becomes
					// ERROR_STRING carrying the server's "Message" text.
					msg.what = jsonObject.getInt("State");
					switch (msg.what) {
						case 200:
							msg.what = Controller.ERROR_STRING;
							msg.obj = jsonObject.getString("Message");
							break;
						default:
							break;
					}
					if(jsonObject.has("LoginState"))
					{
						// 0 marks the session logged in, 1 changes nothing, 2 forces logout, and
						// any other value only shows a debug toast.
						switch (jsonObject.getInt("LoginState")) {
						case 0:
							getContext().getSession().setLogin(true);
							break;
						case 1:
							break;
						case 2:
							// 账号在别处登录：清除缓存并提示重新登录
							msg.obj = "请重新登录后继续操作";
							// Overwrites any obj set for State 200. The subject center is started
							// before the message screen, so the notice opens on top of it with
							// action "login".
							getContext().clearAllCache(false);
							getContext().getSession().setLogin(false);
							startActivity(new Intent(getContext(),UISubjectCenter.class));
							Intent intent = new Intent(getContext(), UIMessage.class);
							intent.putExtra("message",  "您的账号在另一地点登录，您被迫下线。如果这不是您本人操作，请注意账号安全。");
							intent.putExtra("action",  "login"); 
							startActivity(intent);
							break;

						default:
							UIHelper.toastMessage(getContext(), "Controller makeMsg - LoginState: "+jsonObject.getInt("LoginState"));
							break;
						}
					}
					
				}
			}	

		}catch (Exception e) {
			Log.e("Controller", "检查状态码出错", e);
		}


		return msg;
	}
	
}
