// Stand-in for the Umeng social SDK's UploadRequest: a request to its server (never answered here).
package com.umeng.socialize.net;

import android.content.Context;
import com.umeng.socialize.bean.SocialEntity;
import com.umeng.socialize.media.UMediaObject;

public class UploadRequest {
	public UploadRequest(Context context, SocialEntity entity, UMediaObject media, String id) {
	}
}
