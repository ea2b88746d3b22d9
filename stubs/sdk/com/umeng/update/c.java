// Stand-in for the Umeng update agent (obfuscated com.umeng.update.c): no update service here, every call does nothing.
package com.umeng.update;

import android.content.Context;

public class c {
	public static void c(boolean onlyWifi) {
	}

	public static void c(Context context) {
	}

	public static void b(Context context) {
	}

	public static void a(UmengDialogButtonListener listener) {
	}

	public static void a(UmengDownloadListener listener) {
	}
}
