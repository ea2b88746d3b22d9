// Stand-in for the Umeng social SDK's FollowCountRequest: a request to its server (never answered here).
package com.umeng.socialize.net;

import android.content.Context;
import com.umeng.socialize.bean.SocialEntity;

public class FollowCountRequest {
	public FollowCountRequest(Context context, SocialEntity entity) {
	}
}
