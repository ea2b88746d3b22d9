// Stand-in for the Umeng social SDK's InitResponse: an answer of its server.
package com.umeng.socialize.net;

import com.umeng.socialize.net.base.BaseResponse;

public class InitResponse extends BaseResponse {
	public String uid, sessionId, extra;
	public int commentCount, likeCount, shareCount, newUserFlag, likeFlag, pv;
}
