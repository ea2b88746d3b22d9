// Stand-in for the Umeng social SDK's SHARE_MEDIA: the platforms the app configures; toString() is its key.
package com.umeng.socialize.bean;

import java.util.Locale;

public enum SHARE_MEDIA {
	RENREN, SMS, DOUBAN, QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, TENCENT, SINA, EMAIL;

	@Override
	public String toString() {
		return name().toLowerCase(Locale.US);
	}
}
