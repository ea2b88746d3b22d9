/*
 * Static helpers that report whether external storage is mounted and how many whole megabytes are
 * free on it.
 */
package com.fenvatec.ksbao;

import android.os.Environment;
import android.os.StatFs;

/**
 * 应用程序配置类：SD卡状态
 */
public class AppConfig {

	/**
	 * SD卡是否存在
	 */
	public static boolean isExsitSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD卡剩余空间，单位MB
	 */
	public static long getAvailaleSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The cast to long comes before the multiply, so blocks times block size cannot overflow
		// int; e.g. 3000 blocks of 4096 bytes give 12288000 bytes, 11 MB after truncation.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize() / 1024 / 1024;
	}
}
