// Stand-in for the Umeng social SDK's network client: the Umeng social server is not here, so no request gets an answer (null).
package com.umeng.socialize.net.base;

import android.util.Log;

public class SocializeClient {
	public BaseResponse execute(Object request) {
		Log.i("com.umeng.socialize", "no answer to " + request.getClass().getSimpleName());
		return null;
	}
}
