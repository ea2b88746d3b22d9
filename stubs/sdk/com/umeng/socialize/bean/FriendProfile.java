// Stand-in for the Umeng social SDK's FriendProfile.
package com.umeng.socialize.bean;

public class FriendProfile {
	public String uid;

	public void setUid(String uid) {
		this.uid = uid;
	}
}
