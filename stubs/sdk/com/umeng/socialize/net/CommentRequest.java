// Stand-in for the Umeng social SDK's CommentRequest: a request to its server (never answered here).
package com.umeng.socialize.net;

import android.content.Context;
import com.umeng.socialize.bean.SocialEntity;

public class CommentRequest {
	public CommentRequest(Context context, SocialEntity entity, long commentId) {
	}
}
