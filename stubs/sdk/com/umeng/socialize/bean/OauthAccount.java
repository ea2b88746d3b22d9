// Stand-in for the Umeng social SDK's OauthAccount: a platform account and its token.
package com.umeng.socialize.bean;

public class OauthAccount {
	public String platform, usid, accessToken, openId;

	public String getAccessToken() {
		return accessToken;
	}

	public String getOpenId() {
		return openId;
	}
}
