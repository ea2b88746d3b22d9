/*
 * Empties the app's private storage areas. Databases are removed by name through the Context API;
 * the database, cache and shared_prefs directories are emptied file by file while each directory
 * itself stays.
 */
package com.fenvatec.ksbao.util;

import android.content.Context;

import java.io.File;

/**
 * 本应用数据清除管理器
 */
public class DataCleanManager {

	/** 按名称删除本应用所有数据库 */
	public static void deleteDatabases(Context context) {
		for (String name : context.databaseList()) {
			context.deleteDatabase(name);
		}
	}

	/** 清除本应用数据库目录下的文件 */
	public static void cleanDatabases(Context context) {
		// The parent of any name under getDatabasePath is the databases directory, and the file
		// "x" need not exist for this.
		deleteFilesByDirectory(context.getDatabasePath("x").getParentFile());
	}

	/** 清除本应用内部缓存 */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/** 清除本应用SharedPreference */
	public static void cleanSharedPreference(Context context) {
		deleteFilesByDirectory(new File(context.getFilesDir().getParentFile(), "shared_prefs"));
	}

	/** 删除目录下的所有内容，保留目录 */
	private static void deleteFilesByDirectory(File directory) {
		// listFiles gives null for a missing or unreadable directory, and then nothing is deleted.
		File[] files = directory.listFiles();
		if (files != null) {
			for (File item : files) {
				FileUtils.deleteDir(item.getPath());
			}
		}
	}
}
