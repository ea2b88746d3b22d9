/*
 * Logs the wall-clock milliseconds between start(tag) and end(tag), keeping start times in one
 * shared, synchronized map.
 */
package com.fenvatec.ksbao.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 简单计时，结果写日志
 */
public class Benchmark {

	private static final Map<String, Long> starts = new HashMap<String, Long>();

	public static synchronized void start(String tag) {
		starts.put(tag, System.currentTimeMillis());
	}

	public static synchronized void end(String tag) {
		// Removing the entry means each start logs at most once; end without a start logs nothing.
		Long start = starts.remove(tag);
		if (start != null) {
			Log.d("Benchmark", tag + ": " + (System.currentTimeMillis() - start) + " ms");
		}
	}
}
