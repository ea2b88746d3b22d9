// Stand-in for the Umeng social SDK's ResourceHelper: looks a resource up by name.
package com.umeng.socialize.common;

import android.content.Context;

import java.util.Locale;

public class ResourceHelper {
	public enum ResourceType {
		STRING
	}

	public static int getResourceId(Context context, ResourceType type, String name) {
		return context.getResources().getIdentifier(name, type.name().toLowerCase(Locale.US), context.getPackageName());
	}
}
