// Stand-in for the Umeng social SDK's common.SocializeConfig: the social user id.
package com.umeng.socialize.common;

public class SocializeConfig {
	public static String uid;
}
