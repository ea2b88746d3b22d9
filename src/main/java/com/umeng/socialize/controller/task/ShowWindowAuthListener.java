package com.umeng.socialize.controller.task;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.bean.SocializeMedia;
import com.umeng.socialize.common.ResourceHelper;
import com.umeng.socialize.controller.listener.SocializeListeners;

class ShowWindowAuthListener extends SocializeListeners.AuthResultListener
{

	ShowWindowAuthListener(SocializeController controller, Activity activity)
	{
		super();
		this.controller = controller;
		this.activity = activity;
	}

	@Override
	public void onAuthComplete(SocializeMedia platform, boolean authSucceed)
	{
		if(authSucceed)
			controller.shareBoard.showAtLocation(activity.getWindow().getDecorView(), 80, 0, 0);
		else
		if(platform != null)
			controller.directShare((Context) activity, platform, (SocializeListeners.SnsPostListener) null);
		else
			controller.shareBoard.showAtLocation(activity.getWindow().getDecorView(), 80, 0, 0);
	}

	@Override
	public void onAuthFailed(int eCode)
	{
		String str = activity.getResources().getString(ResourceHelper.getResourceId(activity, ResourceHelper.ResourceType.STRING, "umeng_socialize_tip_loginfailed"));
		Toast.makeText(activity, str, 0).show();
	}

	final SocializeController controller;
	private final Activity activity;
}
