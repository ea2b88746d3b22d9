/*
 * Performs logout in the background and reports the status code to a client listener, using the
 * same start, request and result order as the other tasks in this package.
 */
package com.umeng.socialize.controller.task;

import android.content.Context;

import com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener;

class LogoutTask extends SocializeAsyncTask
{

	LogoutTask(SocializeController controller, SocializeClientListener listener, ActionController service, Context context)
	{
		super();
		this.controller = controller;
		this.listener = listener;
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

	protected Integer request()
	{
		return service.logout(context);
	}

	/**
	 * A non-200 status is reported with a null platform because logout is not tied to one; the
	 * listener receives the status and the controller's entity either way. No stored tokens are
	 * removed here, unlike in ClearUserTask.
	 */
	protected void onResult(Integer status)
	{
		super.onPostExecute(status);
		if(200 != status.intValue())
			SocializeController.reportFailure(controller, context, null, status.intValue());
		if(listener != null)
			listener.onComplete(status.intValue(), controller.entity);
	}

	final SocializeController controller;
	private final SocializeClientListener listener;
	private final ActionController service;
	private final Context context;
}
