// Stand-in for the Umeng social SDK's service implementation: keeps the share set-up and hands openShare to this package's MulStatusTask and ActionController.
package com.umeng.socialize.controller.task;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ShareResponse;
import com.umeng.socialize.bean.ShareTarget;
import com.umeng.socialize.bean.SocialEntity;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * openShare sends one MulStatusTask with a target for each platform in config order that is not in
 * the removed list, carrying the stored text and media. An empty order means no targets. Its
 * result only reaches the log and, for a status other than 200, a toast.
 */
public class SocializeController implements UMSocialService {
	public static final String TAG = "com.umeng.socialize";

	final SocialEntity entity;
	final ActionController service;
	PopupWindow shareBoard;
	private final SocializeConfig config = new SocializeConfig();
	private String text;
	private UMediaObject media;

	// no Context here: it is made in an activity's field initialiser
	public SocializeController(String descriptor, RequestType type) {
		entity = new SocialEntity(descriptor);
		service = new ActionController(entity);
	}

	public SocializeConfig a() {
		return config;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public SocialEntity getUser() {
		return entity;
	}

	public void a(UMediaObject media) {
		this.media = media;
	}

	public void a(String text) {
		this.text = text;
	}

	/** openShare: shares to every configured platform at once (no share board here) */
	public void a(final Activity activity, boolean forceLogin) {
		if (shareBoard == null)
			shareBoard = new PopupWindow(activity);
		List<ShareTarget> targets = new ArrayList<ShareTarget>();
		for (SHARE_MEDIA platform : config.order)
			if (!config.removed.contains(platform))
				targets.add(new ShareTarget(platform.name(), ""));
		UMShareMsg msg = new UMShareMsg();
		msg.text = text;
		msg.media = media;
		new MulStatusTask(this, new SocializeListeners.MulStatusListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(ShareResponse response, int status, SocialEntity entity) {
				Log.i(TAG, "share done, status " + status);
				if (status != 200)
					Toast.makeText(activity, "分享失败 [" + status + "]", Toast.LENGTH_SHORT).show();
			}
		}, service, activity, targets.toArray(new ShareTarget[targets.size()]), msg, new HashMap()).execute();
	}

	public void directShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		new SnsPostTask(this, listener, platform, text, null, service, context).execute();
	}

	static void reportFailure(SocializeController controller, Context context, SHARE_MEDIA platform, int status) {
		Log.w(TAG, "platform " + platform + " failed, status " + status);
	}

	/** web authorization: not available here */
	static void authorizeByWeb(SocializeController controller, Activity activity, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		// Always fails with code -103 through onError, where the real SDK runs a web OAuth login.
		listener.onError(new SocializeException(-103, "authorization not available"), platform);
	}
}
