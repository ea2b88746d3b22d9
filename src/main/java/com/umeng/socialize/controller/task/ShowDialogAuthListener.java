/*
 * Auth result handler that shows a share dialog once authorization finishes and shows a short
 * login-failed toast when it fails.
 */
package com.umeng.socialize.controller.task;

import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.common.ResourceHelper;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.view.ShareDialog;

class ShowDialogAuthListener extends SocializeListeners.AuthResultListener
{

	ShowDialogAuthListener(SocializeController controller, ShareDialog shareDialog, Context context)
	{
		super();
		this.controller = controller;
		this.shareDialog = shareDialog;
		this.context = context;
	}

	/**
	 * The dialog is shown whether or not authSucceed is true.
	 */
	@Override
	public void onAuthComplete(SHARE_MEDIA platform, boolean authSucceed)
	{
		shareDialog.show();
	}

	@Override
	public void onAuthFailed(int eCode)
	{
		// The message comes from the string resource named umeng_socialize_tip_loginfailed,
		// resolved by name through ResourceHelper rather than through a generated R id.
		Toast.makeText(context, context.getResources().getString(ResourceHelper.getResourceId(context, ResourceHelper.ResourceType.STRING, "umeng_socialize_tip_loginfailed")), Toast.LENGTH_SHORT).show();
	}

	final SocializeController controller;
	private final ShareDialog shareDialog;
	private final Context context;
}
