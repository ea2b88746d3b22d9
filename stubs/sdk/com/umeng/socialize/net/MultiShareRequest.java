// Stand-in for the Umeng social SDK's MultiShareRequest: a request to its server (never answered here).
package com.umeng.socialize.net;

import android.content.Context;
import com.umeng.socialize.bean.SocialEntity;
import com.umeng.socialize.bean.ShareTarget;
import com.umeng.socialize.bean.UMShareMsg;

public class MultiShareRequest {
	public MultiShareRequest(Context context, SocialEntity entity, ShareTarget[] targets, UMShareMsg msg) {
	}
}
