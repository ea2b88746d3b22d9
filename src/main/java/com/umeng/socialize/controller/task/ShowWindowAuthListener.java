/*
 * After authorization, either shows the controller's share board at the bottom of the activity's
 * window or starts a direct share; on failure it shows the login-failed toast.
 */
package com.umeng.socialize.controller.task;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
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
	public void onAuthComplete(SHARE_MEDIA platform, boolean authSucceed)
	{
		// Success, and failure without a platform, both show the board anchored to the decor view
		// at Gravity.BOTTOM with zero offset. Only an unsuccessful result that names a platform
		// calls directShare, with null as its third argument.
		if(authSucceed)
			controller.shareBoard.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		else
		if(platform != null)
			controller.directShare(activity, platform, null);
		else
			controller.shareBoard.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onAuthFailed(int eCode)
	{
		Toast.makeText(activity, activity.getResources().getString(ResourceHelper.getResourceId(activity, ResourceHelper.ResourceType.STRING, "umeng_socialize_tip_loginfailed")), Toast.LENGTH_SHORT).show();
	}

	final SocializeController controller;
	private final Activity activity;
}
