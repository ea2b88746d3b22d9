// Stand-in for the Umeng online-config agent (obfuscated com.umeng.b.a): no online config here, every parameter is empty.
package com.umeng.b;

import android.content.Context;

public class a_2 {
	private static final a_2 instance = new a_2();

	/** getInstance */
	public static a_2 a() {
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
