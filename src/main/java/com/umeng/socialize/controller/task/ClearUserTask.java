/*
 * Runs cancelAuth for one platform off the main thread and reports the integer status to a client
 * listener. onPreExecute fires onStart, doInBackground calls request, and onPostExecute casts the
 * result to Integer and hands it to onResult.
 */
package com.umeng.socialize.controller.task;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener;
import com.umeng.socialize.db.OauthHelper;

class ClearUserTask extends SocializeAsyncTask
{

	ClearUserTask(SocializeController controller, SocializeClientListener listener, ActionController service, Context context, SHARE_MEDIA platform)
	{
		super();
		this.controller = controller;
		this.listener = listener;
		this.service = service;
		this.context = context;
		this.platform = platform;
	}

	@Override
	protected void onPostExecute(Object result)
	{
		// onResult unboxes this value with intValue, so request must return a non-null Integer.
		onResult((Integer)result);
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

	protected Integer request()
	{
		return service.cancelAuth(context, platform);
	}

	/**
	 * Status 200 removes the local token and uid; any other status goes to reportFailure and
	 * leaves local credentials in place. The listener gets the status and the controller's entity
	 * in both cases.
	 */
	protected void onResult(Integer status)
	{
		super.onPostExecute(status);
		if(status.intValue() == 200)
		{
			OauthHelper.removeToken(context, platform);
			OauthHelper.removeUid(context, platform);
		} else
		{
			SocializeController.reportFailure(controller, context, platform, status.intValue());
		}
		if(listener != null)
			listener.onComplete(status.intValue(), controller.entity);
	}

	final SocializeController controller;
	private final SocializeClientListener listener;
	private final ActionController service;
	private final Context context;
	private final SHARE_MEDIA platform;
}
