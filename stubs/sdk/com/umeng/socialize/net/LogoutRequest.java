// Stand-in for the Umeng social SDK's LogoutRequest: a request to its server (never answered here).
package com.umeng.socialize.net;

import android.content.Context;
import com.umeng.socialize.bean.SocialEntity;

public class LogoutRequest {
	public LogoutRequest(Context context, SocialEntity entity) {
	}
}
