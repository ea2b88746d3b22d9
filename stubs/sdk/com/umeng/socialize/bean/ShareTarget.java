// Stand-in for the Umeng social SDK's ShareTarget: a platform (by key) and a user id on it.
package com.umeng.socialize.bean;

import java.util.Locale;

public class ShareTarget {
	public SHARE_MEDIA media;
	public String usid;

	public ShareTarget(String platform, String usid) {
		this.media = SHARE_MEDIA.valueOf(platform.toUpperCase(Locale.US));
		this.usid = usid;
	}
}
