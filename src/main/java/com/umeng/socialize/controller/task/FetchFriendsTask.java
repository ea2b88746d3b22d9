/*
 * Loads the friend list for one platform and uid in the background and hands status and friends to
 * a FetchFriendsListener. onPreExecute fires onStart, doInBackground calls request, and
 * onPostExecute casts the result to FriendsResponse and passes it to onResult.
 */
package com.umeng.socialize.controller.task;

import android.content.Context;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.FetchFriendsListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.net.FriendsResponse;

class FetchFriendsTask extends SocializeAsyncTask
{

	FetchFriendsTask(SocializeController controller, FetchFriendsListener listener, ActionController service, Context context, SHARE_MEDIA platform, String uid)
	{
		super();
		this.controller = controller;
		this.listener = listener;
		this.service = service;
		this.context = context;
		this.platform = platform;
		this.uid = uid;
	}

	@Override
	protected void onPostExecute(Object result)
	{
		onResult((FriendsResponse)result);
	}

	@Override
	protected Object doInBackground()
	{
		return request();
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		if(listener != null)
			listener.onStart();
	}

	/**
	 * NullPointerException and SocializeException from getFriends are logged and swallowed,
	 * leaving the response null; other exceptions are not caught here.
	 */
	protected FriendsResponse request()
	{
		FriendsResponse response = null;
		try
		{
			response = service.getFriends(context, platform, uid);
		}
		catch(NullPointerException e)
		{
			Log.e(SocializeController.TAG, e.toString());
		}
		catch(SocializeException e)
		{
			Log.e(SocializeController.TAG, e.toString());
		}
		return response;
	}

	/**
	 * A null response, whether from a caught exception or a null return, is reported as status
	 * -102 with null friends, so a non-null listener gets a callback for every outcome that
	 * reaches this method.
	 */
	protected void onResult(FriendsResponse response)
	{
		super.onPostExecute(response);
		if(listener != null)
			if(response != null)
				listener.onComplete(response.status, response.friends);
			else
				listener.onComplete(-102, null);
	}

	final SocializeController controller;
	private final FetchFriendsListener listener;
	private final ActionController service;
	private final Context context;
	private final SHARE_MEDIA platform;
	private final String uid;
}
