// Stand-in for the Umeng social SDK's ShareDialog.
package com.umeng.socialize.view;

import android.app.Dialog;
import android.content.Context;

public class ShareDialog extends Dialog {
	public ShareDialog(Context context) {
		super(context);
	}
}
