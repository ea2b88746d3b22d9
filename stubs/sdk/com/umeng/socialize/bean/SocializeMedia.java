// Stand-in for the Umeng social SDK's SocializeMedia: a platform; toString() is its key.
package com.umeng.socialize.bean;

import java.util.Locale;

public enum SocializeMedia {
	QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, TENCENT, SINA, EMAIL;

	@Override
	public String toString() {
		return name().toLowerCase(Locale.US);
	}
}
