// Stand-in for the Umeng social SDK's MultiShareResponse: an answer of its server.
package com.umeng.socialize.net;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.net.base.BaseResponse;
import java.util.Map;

public class MultiShareResponse extends BaseResponse {
	public String weiboId;
	public SHARE_MEDIA platform;
	public Map<SHARE_MEDIA, Integer> results;
}
