// Stand-in for the Umeng social SDK's ShareRequest: a request to its server (never answered here).
package com.umeng.socialize.net;

import android.content.Context;
import com.umeng.socialize.bean.SocialEntity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMShareMsg;

public class ShareRequest {
	public ShareRequest(Context context, SocialEntity entity, SHARE_MEDIA platform, String usid, UMShareMsg msg) {
	}
}
