// Stand-in for the Umeng social SDK's LikeStatus.
package com.umeng.socialize.bean;

public enum LikeStatus {
	LIKE, UNLIKE
}
