// Stand-in for the Umeng social SDK's PrivacyRequest: a request to its server (never answered here).
package com.umeng.socialize.net;

import android.content.Context;
import com.umeng.socialize.bean.SocialEntity;
import com.umeng.socialize.bean.PrivacySetting;

public class PrivacyRequest {
	public PrivacyRequest(Context context, SocialEntity entity, PrivacySetting privacy) {
	}
}
