// Stand-in for the Umeng social SDK's share configuration (bean.SocializeConfig): platform order/removal, platform set-up, auth state, the social user id.
package com.umeng.socialize.bean;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.sso.b;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {
	public final List<SHARE_MEDIA> order = new ArrayList<SHARE_MEDIA>();
	public final List<SHARE_MEDIA> removed = new ArrayList<SHARE_MEDIA>();
	public static String uid;

	/** removePlatform */
	public void c(SHARE_MEDIA... platforms) {
		removed.addAll(Arrays.asList(platforms));
	}

	/** setPlatformOrder */
	public void b(SHARE_MEDIA... platforms) {
		order.clear();
		order.addAll(Arrays.asList(platforms));
	}

	/** supportQQPlatform: no QQ client here */
	public void a(Activity activity, String appId, String appKey, String url) {
	}

	/** setSsoHandler: no SSO here */
	public void d(b handler) {
	}

	/** supportWXPlatform */
	public UMWXHandler a(Context context, String appId, String url) {
		return new UMWXHandler();
	}

	/** supportWXCirclePlatform */
	public UMWXHandler b(Context context, String appId, String url) {
		return new UMWXHandler();
	}

	public void saveAuthState(Context context, SHARE_MEDIA platform, int state) {
		context.getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE).edit()
				.putInt("oauth_" + platform, state).commit();
	}
}
