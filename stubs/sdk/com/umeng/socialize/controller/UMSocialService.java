// Stand-in for the Umeng social SDK's UMSocialService: a() getConfig, a(Activity,boolean) openShare, a(UMediaObject) setShareMedia, a(String) setShareContent.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMediaObject;

public interface UMSocialService {
	SocializeConfig a();

	void a(Activity activity, boolean forceLogin);

	void a(UMediaObject media);

	void a(String text);
}
