// Stand-in for the Umeng social SDK's TagsRequest: a request to its server (never answered here).
package com.umeng.socialize.net;

import android.content.Context;
import com.umeng.socialize.bean.SocialEntity;
import com.umeng.socialize.bean.ShareTarget;

public class TagsRequest {
	public TagsRequest(Context context, SocialEntity entity, ShareTarget target, String[] tags) {
	}
}
