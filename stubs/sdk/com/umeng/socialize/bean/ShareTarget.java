// Stand-in for the Umeng social SDK's ShareTarget: a platform (by key) and a user id on it.
package com.umeng.socialize.bean;

import java.util.Locale;

public class ShareTarget {
	public SocializeMedia media;
	public String usid;

	public ShareTarget(String platform, String usid) {
		this.media = SocializeMedia.valueOf(platform.toUpperCase(Locale.US));
		this.usid = usid;
	}
}
