// Stand-in for the Umeng social SDK's PlatformListResponse: an answer of its server.
package com.umeng.socialize.net;

import com.umeng.socialize.net.base.BaseResponse;

public class PlatformListResponse extends BaseResponse {
}
