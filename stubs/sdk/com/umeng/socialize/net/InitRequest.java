// Stand-in for the Umeng social SDK's InitRequest: a request to its server (never answered here).
package com.umeng.socialize.net;

import android.content.Context;
import com.umeng.socialize.bean.SocialEntity;

public class InitRequest {
	public InitRequest(Context context, SocialEntity entity, int installed) {
	}
}
