// Stand-in for the Umeng social SDK's SocializeException: an error code and message.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
	public final int errorCode;

	public SocializeException(int errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}
}
