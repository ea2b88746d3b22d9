// Stand-in for the Umeng social SDK's CommentResponse: an answer of its server.
package com.umeng.socialize.net;

import com.umeng.socialize.net.base.BaseResponse;

public class CommentResponse extends BaseResponse {
}
