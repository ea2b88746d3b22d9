// Stand-in for the Umeng social SDK's QZone SSO handler (obfuscated b_2).
package com.umeng.socialize.sso;

import android.app.Activity;

public class b_2 {
	public b_2(Activity activity) {
	}
}
