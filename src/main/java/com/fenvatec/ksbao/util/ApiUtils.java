/*
 * Builds request URLs by prefixing the base_url string resource to a second string resource
 * formatted with the given arguments.
 */
package com.fenvatec.ksbao.util;

import android.content.Context;

import com.fenvatec.android_code_kjds.R;

public class ApiUtils {
	public static String UPDATE_URL = "http://203.0.113.34:63123/api/1.0/json/query";
	public static boolean isDomain = false;
	public static String API_URL = "http://203.0.113.34:8023/API/";

	public static String formatUrl(Context context, int urlId,
			Object... urlContent) {
		StringBuffer url = new StringBuffer();
		if (isDomain) {
			url.append(context.getString(R.string.base_url));
		} else {
			url.append(context.getString(R.string.base_url));
		}
		// getString(id, args) fills the resource's format placeholders with urlContent in order,
		// so the argument count and types must match that resource's format.
		url.append(context.getString(urlId, urlContent));
		return url.toString();
	}
}
