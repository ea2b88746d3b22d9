// Stand-in for the Umeng social SDK's SocializeListeners: the callback types of its tasks.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.FriendProfile;
import com.umeng.socialize.bean.ShareResponse;
import com.umeng.socialize.bean.SocialEntity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.exception.SocializeException;

import java.util.List;
import java.util.Map;

/**
 * Declares callback types only, with no default bodies, so an implementer must supply every
 * method, including onStart and onCancel.
 */
public class SocializeListeners {
	public interface UMAuthListener {
		void onStart(SHARE_MEDIA platform);

		void onError(SocializeException e, SHARE_MEDIA platform);

		void onComplete(Bundle value, SHARE_MEDIA platform);

		void onCancel(SHARE_MEDIA platform);
	}

	public static abstract class AuthResultListener {
		public abstract void onAuthComplete(SHARE_MEDIA platform, boolean authSucceed);

		public abstract void onAuthFailed(int eCode);
	}

	public interface MulStatusListener {
		void onStart();

		void onComplete(ShareResponse response, int status, SocialEntity entity);
	}

	public interface SnsPostListener {
		void onStart();

		void onComplete(SHARE_MEDIA platform, int status, SocialEntity entity);
	}

	public interface SocializeClientListener {
		void onStart();

		void onComplete(int status, SocialEntity entity);
	}

	public interface FetchFriendsListener {
		void onStart();

		void onComplete(int status, List<FriendProfile> friends);
	}

	public interface UMDataListener {
		void onStart();

		void onComplete(int status, Map<String, Object> data);
	}
}
