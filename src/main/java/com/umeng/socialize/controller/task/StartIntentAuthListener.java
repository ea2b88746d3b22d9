/*
 * Launches a stored intent once authorization succeeds and shows the login-failed toast when
 * authorization fails; a completion with authSucceed false does nothing.
 */
package com.umeng.socialize.controller.task;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.common.ResourceHelper;
import com.umeng.socialize.controller.listener.SocializeListeners;

class StartIntentAuthListener extends SocializeListeners.AuthResultListener
{

	StartIntentAuthListener(SocializeController controller, Context context, Intent intent)
	{
		super();
		this.controller = controller;
		this.context = context;
		this.intent = intent;
	}

	@Override
	public void onAuthComplete(SHARE_MEDIA platform, boolean authSucceed)
	{
		// startActivity runs on the given Context, so when that context is not an Activity,
		// Android requires FLAG_ACTIVITY_NEW_TASK on the intent.
		if(authSucceed)
			context.startActivity(intent);
	}

	@Override
	public void onAuthFailed(int eCode)
	{
		Toast.makeText(context, context.getResources().getString(ResourceHelper.getResourceId(context, ResourceHelper.ResourceType.STRING, "umeng_socialize_tip_loginfailed")), Toast.LENGTH_SHORT).show();
	}

	final SocializeController controller;
	private final Context context;
	private final Intent intent;
}
