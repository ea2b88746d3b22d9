// Stand-in for the Umeng social SDK's QZone SSO handler (obfuscated b).
package com.umeng.socialize.sso;

import android.app.Activity;

public class b {
	public b(Activity activity) {
	}
}
