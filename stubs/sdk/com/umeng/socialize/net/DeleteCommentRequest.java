// Stand-in for the Umeng social SDK's DeleteCommentRequest: a request to its server (never answered here).
package com.umeng.socialize.net;

import android.content.Context;
import com.umeng.socialize.bean.SocialEntity;

public class DeleteCommentRequest {
	public DeleteCommentRequest(Context context, SocialEntity entity) {
	}
}
