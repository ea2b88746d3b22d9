/*
 * Click handler that closes the controller's share board, whichever view was clicked.
 */
package com.umeng.socialize.controller.task;

import android.view.View;

class DismissListener
	implements android.view.View.OnClickListener
{

	DismissListener(SocializeController controller)
	{
		this.controller = controller;
	}

	@Override
	public void onClick(View view)
	{
		controller.shareBoard.dismiss();
	}

	final SocializeController controller;
}
