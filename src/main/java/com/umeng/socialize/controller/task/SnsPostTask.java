/*
 * Posts text and a target URL to one platform in the background and reports the integer status to
 * an SnsPostListener, in the usual start, request, result sequence.
 */
package com.umeng.socialize.controller.task;

import android.content.Context;

import com.umeng.socialize.bean.ShareTarget;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

class SnsPostTask extends SocializeAsyncTask
{

	SnsPostTask(SocializeController controller, SnsPostListener listener, SHARE_MEDIA platform, String text, String targetUrl, 
			ActionController service, Context context)
	{
		super();
		this.controller = controller;
		this.listener = listener;
		this.platform = platform;
		this.text = text;
		this.targetUrl = targetUrl;
		this.service = service;
		this.context = context;
	}

	@Override
	protected void onPostExecute(Object result)
	{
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

	/**
	 * Builds a one-element target array named by platform.toString() and a fresh UMShareMsg that
	 * carries only targetUrl. Only the response's overall status is kept, and any per-platform
	 * statuses are dropped.
	 */
	protected Integer request()
	{
		ShareTarget targets[] = {
			new ShareTarget(platform.toString(), text)
		};
		UMShareMsg msg = new UMShareMsg();
		msg.targetUrl = targetUrl;
		return service.shareMessage(context, targets, msg).getStatus();
	}

	/**
	 * Failures are reported with a null platform; the listener still receives this task's platform
	 * along with the status and the controller's entity.
	 */
	protected void onResult(Integer status)
	{
		super.onPostExecute(status);
		if(200 != status.intValue())
			SocializeController.reportFailure(controller, context, null, status.intValue());
		if(listener != null)
			listener.onComplete(platform, status.intValue(), controller.entity);
	}

	final SocializeController controller;
	private final SnsPostListener listener;
	private final SHARE_MEDIA platform;
	private final String text;
	private final String targetUrl;
	private final ActionController service;
	private final Context context;
}
