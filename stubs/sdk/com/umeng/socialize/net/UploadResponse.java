// Stand-in for the Umeng social SDK's UploadResponse: an answer of its server.
package com.umeng.socialize.net;

import com.umeng.socialize.net.base.BaseResponse;

public class UploadResponse extends BaseResponse {
	public String url;
}
