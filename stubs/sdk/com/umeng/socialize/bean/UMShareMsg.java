// Stand-in for the Umeng social SDK's UMShareMsg: the message to share.
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMediaObject;

public class UMShareMsg {
	public String text;
	public String targetUrl;
	public UMediaObject media;
}
