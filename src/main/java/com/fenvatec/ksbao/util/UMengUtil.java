/*
 * Analytics hooks that only write debug log lines.
 */
package com.fenvatec.ksbao.util;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * 统计事件：没有友盟SDK，只写日志
 */
public class UMengUtil {

	private static final String TAG = "UMengUtil";

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		Log.d(TAG, "event " + eventId + " " + map);
	}

	public static void onResume(Context context) {
		// onResume and onPause read the context's class name, so they need a non-null context;
		// onEvent ignores the context.
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}
}
