/*
 * Two static device helpers: dp-to-pixel conversion, and a device identifier that falls back to a
 * generated ID kept in AppContext properties.
 */
package com.fenvatec.ksbao.common;

import android.content.Context;
import android.provider.Settings;

import com.fenvatec.ksbao.AppContext;

import java.util.UUID;

/**
 * 设备相关工具
 */
public class DeviceHelper {

	/**
	 * dp转px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to nearest: 3 dp at density 1.5
		// gives 4.5 + 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 设备唯一标识：ANDROID_ID，没有时用保存的UUID
	 */
	public static String getUniqueID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null) {
			AppContext ac = (AppContext) context.getApplicationContext();
			id = ac.getProperty("unique_id");
			if (id == null) {
				// Saved on first generation, so later calls return the same value while ANDROID_ID
				// stays null.
				id = UUID.randomUUID().toString();
				ac.setProperty("unique_id", id);
			}
		}
		return id;
	}
}
