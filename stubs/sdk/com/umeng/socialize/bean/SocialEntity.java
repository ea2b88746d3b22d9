// Stand-in for the Umeng social SDK's SocialEntity: the shared item's counters, like state and values.
package com.umeng.socialize.bean;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * State lives only in fields and a map; updateLikeStatus flips LIKE/UNLIKE, and setOauthState
 * ignores its Context, storing the state as value "oauth_<platform>".
 */
public class SocialEntity {
	public final String descriptor;
	public int likeCount, shareCount, commentCount, pv;
	public boolean initialized, newUser;
	public String sessionId, extra;
	private LikeStatus likeStatus = LikeStatus.UNLIKE;
	private final Map<String, String> values = new HashMap<String, String>();

	public SocialEntity(String descriptor) {
		this.descriptor = descriptor;
	}

	public void setCommentCount(int count) {
		commentCount = count;
	}

	public void setNewUser(boolean isNew) {
		newUser = isNew;
	}

	public void setLikeStatus(LikeStatus status) {
		likeStatus = status;
	}

	public LikeStatus getLikeStatus() {
		return likeStatus;
	}

	public void updateLikeStatus() {
		likeStatus = likeStatus == LikeStatus.LIKE ? LikeStatus.UNLIKE : LikeStatus.LIKE;
	}

	public void setPv(int count) {
		pv = count;
	}

	public void setSessionId(String id) {
		sessionId = id;
	}

	public void setExtra(String value) {
		extra = value;
	}

	public void putValue(String key, String value) {
		values.put(key, value);
	}

	public String getValue(String key) {
		return values.get(key);
	}

	public void setOauthState(Context context, SHARE_MEDIA platform, int state) {
		putValue("oauth_" + platform, String.valueOf(state));
	}
}
