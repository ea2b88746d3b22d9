// Stand-in for the Umeng social SDK's FriendsRequest: a request to its server (never answered here).
package com.umeng.socialize.net;

import android.content.Context;
import com.umeng.socialize.bean.SocialEntity;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class FriendsRequest {
	public FriendsRequest(Context context, SocialEntity entity, SHARE_MEDIA platform, String uid) {
	}
}
