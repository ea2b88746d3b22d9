// Stand-in for the Umeng social SDK's LikeRequest: a request to its server (never answered here).
package com.umeng.socialize.net;

import android.content.Context;
import com.umeng.socialize.bean.SocialEntity;
import com.umeng.socialize.bean.LikeStatus;

public class LikeRequest {
	public LikeRequest(Context context, SocialEntity entity, LikeStatus status) {
	}
}
