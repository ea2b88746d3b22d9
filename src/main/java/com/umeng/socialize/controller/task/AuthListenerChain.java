/*
 * Fans each authorization callback out to one primary listener and then to an array of inner
 * listeners, in that order, after updating stored auth state through the controller's config and
 * OauthHelper. On error or cancel the stored state is set to 0 and the platform's token and uid
 * are removed. On complete with a non-null bundle the state is set to 1 and the credential fields
 * are saved, while a null bundle only sets state 0. onStart stores nothing and only forwards, and
 * in the other three callbacks storage happens before any listener runs, so listeners already see
 * the updated state.
 */
package com.umeng.socialize.controller.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.db.OauthHelper;
import com.umeng.socialize.exception.SocializeException;

class AuthListenerChain
	implements UMAuthListener
{

	AuthListenerChain(SocializeController controller, Context context, UMAuthListener listener, UMAuthListener innerListeners[])
	{
		this.controller = controller;
		this.context = context;
		this.listener = listener;
		listeners = innerListeners;
	}

	@Override
	public void onError(SocializeException e, SHARE_MEDIA platform)
	{
		// The state is cleared before forwarding, so a listener that re-checks authorization sees
		// this platform as unauthorized.
		controller.getConfig().saveAuthState(context, platform, 0);
		OauthHelper.removeToken(context, platform);
		OauthHelper.removeUid(context, platform);
		if(listener != null)
			listener.onError(e, platform);
		// The array itself may be null, but each element is called without a check, so the array
		// must not contain null entries.
		if(listeners != null)
		{
			UMAuthListener chained[] = listeners;
			int length = chained.length;
			for(int i = 0; i < length; i++)
			{
				UMAuthListener l = chained[i];
				l.onError(e, platform);
			}
		}
	}

	@Override
	public void onComplete(Bundle value, SHARE_MEDIA platform)
	{
		// A null bundle counts as failed authorization and sets state 0, but unlike onError and
		// onCancel it keeps any stored token and uid.
		if(value != null)
		{
			controller.getConfig().saveAuthState(context, platform, 1);
			String uid = value.getString("uid");
			String accessToken = value.getString("access_token");
			String openid = value.getString("openid");
			String expiration = value.getString("expires_in");
			// expires_in is saved even when missing, while a token is stored only when both
			// access_token and openid are non-empty, so a bundle with a token but no openid stores
			// no token.
			OauthHelper.saveExpiresIn(context, platform, expiration);
			if(!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openid))
				OauthHelper.saveAccessToken(context, platform, accessToken, openid);
			if(!TextUtils.isEmpty(uid))
				OauthHelper.saveUid(context, platform, uid);
		} else
		{
			controller.getConfig().saveAuthState(context, platform, 0);
		}
		if(listener != null)
			listener.onComplete(value, platform);
		if(listeners != null)
		{
			UMAuthListener chained[] = listeners;
			int length = chained.length;
			for(int i = 0; i < length; i++)
			{
				UMAuthListener l = chained[i];
				l.onComplete(value, platform);
			}

		}
	}

	@Override
	public void onCancel(SHARE_MEDIA platform)
	{
		controller.getConfig().saveAuthState(context, platform, 0);
		OauthHelper.removeToken(context, platform);
		OauthHelper.removeUid(context, platform);
		if(listener != null)
			listener.onCancel(platform);
		if(listeners != null)
		{
			UMAuthListener chained[] = listeners;
			int length = chained.length;
			for(int i = 0; i < length; i++)
			{
				UMAuthListener l = chained[i];
				l.onCancel(platform);
			}

		}
	}

	@Override
	public void onStart(SHARE_MEDIA platform)
	{
		if(listener != null)
			listener.onStart(platform);
		if(listeners != null)
		{
			UMAuthListener chained[] = listeners;
			int length = chained.length;
			for(int i = 0; i < length; i++)
			{
				UMAuthListener l = chained[i];
				l.onStart(platform);
			}

		}
	}

	final SocializeController controller;
	private final Context context;
	private final UMAuthListener listener;
	private final UMAuthListener listeners[];
}
