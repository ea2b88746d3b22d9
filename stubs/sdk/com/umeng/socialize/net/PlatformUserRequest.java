// Stand-in for the Umeng social SDK's PlatformUserRequest: a request to its server (never answered here).
package com.umeng.socialize.net;

import android.content.Context;
import com.umeng.socialize.bean.SocialEntity;
import com.umeng.socialize.bean.ShareTarget;

public class PlatformUserRequest {
	public PlatformUserRequest(Context context, SocialEntity entity, ShareTarget target) {
	}
}
