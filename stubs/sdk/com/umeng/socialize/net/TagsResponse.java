// Stand-in for the Umeng social SDK's TagsResponse: an answer of its server.
package com.umeng.socialize.net;

import com.umeng.socialize.net.base.BaseResponse;
import java.util.List;

public class TagsResponse extends BaseResponse {
	public List<String> tags;
}
