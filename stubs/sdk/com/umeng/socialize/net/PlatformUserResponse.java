// Stand-in for the Umeng social SDK's PlatformUserResponse: an answer of its server.
package com.umeng.socialize.net;

import com.umeng.socialize.net.base.BaseResponse;
import java.util.Map;

public class PlatformUserResponse extends BaseResponse {
	public Map<String, Object> data;
}
