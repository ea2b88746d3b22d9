/*
 * Shares one message to several targets in the background, then merges extra per-platform statuses
 * into the response's status map. Each non-200 entry is reported through reportFailure, and the
 * whole response goes to a MulStatusListener.
 */
package com.umeng.socialize.controller.task;

import android.content.Context;

import com.umeng.socialize.bean.ShareResponse;
import com.umeng.socialize.bean.ShareTarget;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.listener.SocializeListeners.MulStatusListener;

import java.util.Iterator;
import java.util.Map;

class MulStatusTask extends SocializeAsyncTask
{

	MulStatusTask(SocializeController controller, MulStatusListener listener, ActionController service, Context context, ShareTarget targets[], UMShareMsg msg, Map extras)
	{
		super();
		this.controller = controller;
		this.listener = listener;
		this.service = service;
		this.context = context;
		this.targets = targets;
		this.msg = msg;
		this.extras = extras;
	}

	@Override
	protected void onPostExecute(Object result)
	{
		onResult((ShareResponse)result);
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

	protected ShareResponse request()
	{
		return service.shareMessage(context, targets, msg);
	}

	protected void onResult(ShareResponse result)
	{
		super.onPostExecute(result);
		// An extras entry replaces a response entry for the same platform: response {A:200} plus
		// extras {A:500, B:200} gives {A:500, B:200}, and only A is reported.
		Map<SHARE_MEDIA, Integer> res = result.getStatusMap();
		// extras must be non-null, with SHARE_MEDIA keys and Integer values, because each key and
		// value is read back through the typed map and unboxed below.
		res.putAll(extras);
		// report every platform whose status is not 200
		for(Iterator<SHARE_MEDIA> iterator = res.keySet().iterator(); iterator.hasNext();)
		{
			SHARE_MEDIA platform = iterator.next();
			int status = res.get(platform).intValue();
			if(200 != status)
				SocializeController.reportFailure(controller, context, platform, status);
		}

		// The listener receives the response's overall status from getStatus, which is separate
		// from the per-platform entries merged above.
		if(listener != null)
			listener.onComplete(result, result.getStatus(), controller.entity);
	}

	final SocializeController controller;
	private final MulStatusListener listener;
	private final ActionController service;
	private final Context context;
	private final ShareTarget targets[];
	private final UMShareMsg msg;
	private final Map extras;
}
