// Stand-in for the Umeng social SDK's FollowersRequest: a request to its server (never answered here).
package com.umeng.socialize.net;

import android.content.Context;
import com.umeng.socialize.bean.SocialEntity;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class FollowersRequest {
	public FollowersRequest(Context context, SocialEntity entity, SHARE_MEDIA[] platforms) {
	}
}
