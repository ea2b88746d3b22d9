// Stand-in for the Umeng social SDK's MultiShareResponse: an answer of its server.
package com.umeng.socialize.net;

import com.umeng.socialize.bean.SocializeMedia;
import com.umeng.socialize.net.base.BaseResponse;
import java.util.Map;

public class MultiShareResponse extends BaseResponse {
	public String weiboId;
	public SocializeMedia platform;
	public Map<SocializeMedia, Integer> results;
}
