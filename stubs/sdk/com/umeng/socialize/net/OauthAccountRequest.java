// Stand-in for the Umeng social SDK's OauthAccountRequest: a request to its server (never answered here).
package com.umeng.socialize.net;

import android.content.Context;
import com.umeng.socialize.bean.SocialEntity;
import com.umeng.socialize.bean.OauthAccount;

public class OauthAccountRequest {
	public OauthAccountRequest(Context context, SocialEntity entity, OauthAccount account) {
	}
}
