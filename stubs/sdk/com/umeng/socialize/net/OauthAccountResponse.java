// Stand-in for the Umeng social SDK's OauthAccountResponse: an answer of its server.
package com.umeng.socialize.net;

import com.umeng.socialize.net.base.BaseResponse;

public class OauthAccountResponse extends BaseResponse {
	public String uid, expiresIn;
}
