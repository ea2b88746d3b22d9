// Stand-in for the Umeng online-config agent (obfuscated com.umeng.b.a): no online config here, every parameter is empty.
package com.umeng.b;

import android.content.Context;

public class a {
	private static final a instance = new a();

	/** getInstance */
	public static a a() {
		return instance;
	}

	/** updateOnlineConfig */
	public void a(Context context) {
	}

	/** getConfigParams */
	public String a(Context context, String key) {
		return "";
	}
}
