// Stand-in for Tencent MTA's StatService: analytics calls are only logged.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class StatService {
	/**
	 * Only logs and returns true; real MTA starts reporting.
	 */
	public static boolean startStatService(Context context, String appKey, String sdkVersion) throws MtaSDkException {
		Log.i("MTA", "startStatService " + appKey + " " + sdkVersion);
		return true;
	}

	public static void trackCustomEvent(Context context, String event, String... args) {
		Log.i("MTA", "trackCustomEvent " + event + " " + Arrays.toString(args));
	}
}
