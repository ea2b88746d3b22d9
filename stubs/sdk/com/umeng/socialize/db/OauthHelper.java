// Stand-in for the Umeng social SDK's OauthHelper: platform tokens and uids in preferences.
package com.umeng.socialize.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Keys in the "umeng_socialize_oauth" preferences are the platform key plus a suffix; each write
 * commits synchronously.
 */
public class OauthHelper {
	private static SharedPreferences.Editor edit(Context context) {
		return context.getSharedPreferences("umeng_socialize_oauth", Context.MODE_PRIVATE).edit();
	}

	public static void removeToken(Context context, SHARE_MEDIA platform) {
		edit(context).remove(platform + "_token").remove(platform + "_openid").commit();
	}

	public static void removeUid(Context context, SHARE_MEDIA platform) {
		edit(context).remove(platform + "_uid").commit();
	}

	public static void saveExpiresIn(Context context, SHARE_MEDIA platform, String expiresIn) {
		edit(context).putString(platform + "_expires_in", expiresIn).commit();
	}

	public static void saveAccessToken(Context context, SHARE_MEDIA platform, String token, String openid) {
		edit(context).putString(platform + "_token", token).putString(platform + "_openid", openid).commit();
	}

	public static void saveUid(Context context, SHARE_MEDIA platform, String uid) {
		edit(context).putString(platform + "_uid", uid).commit();
	}
}
