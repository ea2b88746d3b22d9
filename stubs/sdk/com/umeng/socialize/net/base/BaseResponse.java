// Stand-in for the Umeng social SDK's BaseResponse: status and message of an answer.
package com.umeng.socialize.net.base;

public class BaseResponse {
	public int status;
	public String message;
}
