// Stand-in for the Umeng social SDK's CommentPostRequest: a request to its server (never answered here).
package com.umeng.socialize.net;

import android.content.Context;
import com.umeng.socialize.bean.SocialEntity;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.bean.ShareTarget;

public class CommentPostRequest {
	public CommentPostRequest(Context context, SocialEntity entity, UMComment comment, ShareTarget[] targets) {
	}
}
