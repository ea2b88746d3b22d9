/*
 * Keeps Serializable objects as files in the app cache directory, with one subdirectory per
 * logged-in user name and "def" for pre-login use or when there is no session or user. Writes run
 * on a background task, and each written file's last-modified time is then set to its expiry
 * moment. The expiry sweep deletes every file in a user directory whose last-modified time is
 * already past. Reads and writes both trigger the sweep, which the static LAST_TIME_EXPIRE limits
 * to once per VALIDATE_EXPIRE milliseconds.
 */
package com.fenvatec.ksbao.util;

import android.util.Log;

import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.bean.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 应用程序缓存处理类
 */
public class DiskCacheUtil {

	public static final String TAG = DiskCacheUtil.class.getName();
	
	/**
	 * Minutes, not milliseconds: 60 becomes 60 * 60000 = 3,600,000 ms after the write.
	 */
	public static final long DEFAULT_EXPIRE = 60; 
	
	public static final String CACHE_DIR = "disk_cache_";
	public static final String CACHE_EXT = ".cache";

	/** 清理缓存失效的间隔*/
	public static final long VALIDATE_EXPIRE = 50000;
	
	/**
	 * -1 means no sweep has run yet, so the first check always sweeps.
	 */
	public static long LAST_TIME_EXPIRE = -1;
	
	/**
	 * 把需要缓存的内容写到文件，默认缓存时间为60分钟
	 * 
	 * @param context
	 * @param key
	 * @param object
	 */
	public static void writeCache(AppContext context, String key, Object object) {
		writeCache(context, key, object, false, DEFAULT_EXPIRE);
	}
	
	/**
	 * 把需要缓存的内容写到文件
	 * 
	 * @param context
	 *            应用程序上下文
	 * @param key
	 *            缓存内容的键，note:格式是(_ _ _.cache)，文件后缀为`.cache`
	 * @param object
	 *            需要缓存的内容
	 * @param expireTime
	 *            缓存的有效期，单位：分钟
	 */
	public static void writeCache(AppContext context, String key,
			Object object, long expireTime) {
		writeCache(context, key, object, false, expireTime);
	}
	
	/**
	 * 把需要缓存的内容写到文件
	 * 
	 * @param context
	 *            应用程序上下文
	 * @param key
	 *            缓存内容的键，note:格式是(_ _ _.cache)，文件后缀为`.cache`
	 * @param object
	 *            需要缓存的内容
	 * @param preLogin
	 *            是否是未登录所创建的缓存目录，true为是
	 * @param expireTime
	 *            缓存的有效期，单位：分钟
	 */
	public static void writeCache(AppContext context, String key,
			Object object, boolean preLogin, long expireTime) {
		// Non-Serializable objects are dropped without any error.
		expireCache(context);
		if (object instanceof Serializable) {
			final File f = FileUtils.buildFile(
					buidCacheKey(context, key, preLogin), false);
			// The old file is removed at once, so a read made before the background write finishes
			// finds nothing and returns null.
			if (f.exists()) {
				f.delete();
			}
			// With expireTime 60, the finally block sets the file's time to now + 3,600,000 ms;
			// until then the sweep keeps it.
			TaskUtil.submit(new Runnable() {
				@Override
				public void run() {
					ObjectOutputStream out = null;
					try {
						out = new ObjectOutputStream(new FileOutputStream(f));
						out.writeObject(object);
						out.flush();
						Log.d(TAG, "\u4ece\u5199\u5165\u6587\u4ef6\u7f13\u5b58, " + f.getName());
					} catch (Exception e) {
						// The partly written file is removed on failure, so it cannot be
						// deserialized later.
						deleteCache(f);
						Log.e(TAG, "\u5199\u5165\u7f13\u5b58\u5f02\u5e38, " + f.getName(), e);
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (IOException e1) {
								Log.e(TAG, "\u5199\u5165\u7f13\u5b58\u5f02\u5e38\uff0c\u5173\u95ed\u8f93\u51fa\u6d41\u5f02\u5e38", e1);
							}
						}
						// 文件修改时间记为过期时刻
						f.setLastModified(System.currentTimeMillis()
								+ (expireTime * 60000));
					}
				}
			});
		}
	}

	/**
	 * 读缓存
	 * 
	 * @param key
	 * @return
	 */
	public static Object readCache(AppContext context, String key) {
		return readCache(context, key, false);
	}

	public static Object readCache(AppContext context, String key, boolean preLogin) {
		Object object = null;
		// Nothing here checks the expiry time, so a file that has expired but has not yet been
		// swept is still returned.
		File file = new File(buidCacheKey(context, key, preLogin));
		if (file.exists()) {
			ObjectInputStream in = null;
			try {
				in = new ObjectInputStream(new FileInputStream(file));
				object = in.readObject();
				Log.d(TAG, "\u4ece\u6587\u4ef6\u4e2d\u8bfb\u53d6\u7f13\u5b58, " + key);
			} catch (Exception e) {
				deleteCache(file);
				Log.e(TAG, "\u8bfb\u53d6\u7f13\u5b58\u6587\u4ef6\u5931\u8d25, " + key, e);
			} finally {
				// The sweep runs after the object is already in memory, so deleting this same file
				// here does not affect the result.
				expireCache(context);
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						Log.e(TAG, "\u5173\u95ed\u7f13\u5b58\u6587\u4ef6\u6d41\u5931\u8d25", e);
					}
				}
			}
		}
		// Null when the file is absent or it could not be deserialized.
		return object;
	}
	
	public static boolean hasCacheFile(AppContext context, String key) {
		return hasCacheFile(context, key, false);
	}
	
	public static boolean hasCacheFile(AppContext context, String key, boolean preLogin) {
		// Only checks that the file exists, not whether it has expired.
		return new File(buidCacheKey(context, key, preLogin)).exists();
	}

	/**
	 * 删除缓存文件
	 * 
	 * @param file
	 *            缓存文件
	 */
	public static void deleteCache(File file) {
		if (file.exists()) {
			file.delete();
		}
	}
	
	public static void deleteCache(AppContext context, String key) {
		deleteCache(context, key, false);
	}
	
	public static void deleteCache(AppContext context, String key, boolean preLogin) {
		File file = new File(buidCacheKey(context, key, preLogin));
		if (file.exists()) {
			file.delete();
			Log.d(TAG, "delete cache: " + key);
		}
	}

	/**
	 * 验证缓存的有效性，已经过期的缓存进行清除
	 */
	public static void expireCache(AppContext context) {
		// The saved timestamp is restored before the pre-login pass, so both directories are
		// tested against the same last sweep time.
		long last = LAST_TIME_EXPIRE;
		expireCache(context, false);
		LAST_TIME_EXPIRE = last; // 未登录的缓存目录按同一间隔判断
		expireCache(context, true);
	}
	
	/**
	 * 验证缓存的有效性，已经过期的缓存进行清除
	 */
	public static void expireCache(AppContext context, boolean preLogin) {
		// Example: last sweep at 1,000,000 ms; a call at 1,040,000 is 40,000 apart and skips,
		// while a call at 1,060,000 sweeps.
		if (LAST_TIME_EXPIRE == -1 || System.currentTimeMillis() - LAST_TIME_EXPIRE > VALIDATE_EXPIRE) {
			LAST_TIME_EXPIRE = System.currentTimeMillis();
			// The key "clear" only serves to resolve the user's cache directory; listFiles gives
			// null if that directory does not exist.
			File[] caches = new File(buidCacheKey(context, "clear", preLogin)).getParentFile()
					.listFiles();
			if (caches != null) {
				Log.d(TAG, "\u6548\u9a8c\u6587\u4ef6\u7f13\u5b58\u662f\u5426\u5b58\u5728\u8fc7\u671f\u7684");
				for (File f : caches) {
					// A future last-modified time means the file is still valid; files not stamped
					// by writeCache usually carry a past time and are removed.
					if (System.currentTimeMillis() > f.lastModified()) {
						f.delete();
						Log.d(TAG, "\u5220\u9664\u8fc7\u671f\u7f13\u5b58: " + f.getName());
					}
				}
			}
		}
	}
	
	/**
	 * 清除缓存文件
	 */
	public static void clearCache(AppContext context) {
		clearCache(context, false);
	}
	
	/**
	 * 清除缓存文件
	 */
	public static void clearCache(AppContext context, boolean preLogin) {
		// The whole cache directory is deleted, so every user's files go and preLogin makes no
		// difference.
		FileUtils.deleteDir(context.getCacheDir().getAbsolutePath());
		Log.d(TAG, "\u6d88\u9664\u6240\u6709\u6587\u4ef6\u7f13\u5b58");
	}
	
	public static String buidCacheKey(AppContext context, String key) {
		return buidCacheKey(context, key, false);
	}

	public static String buidCacheKey(AppContext context, String key,
			String preCache) {
		String k = key;
		// A key without a dot gets ".cache": "home" gives <cacheDir>/disk_cache_def/home.cache,
		// while "a.json" is kept as is.
		if (!k.contains(".")) {
			k += CACHE_EXT;
		}
		StringBuilder sb = new StringBuilder();
		// preCache is used directly as the subdirectory suffix, with no session lookup.
		sb.append(context.getCacheDir()).append(File.separator)
				.append(CACHE_DIR).append(preCache).append(File.separator)
				.append(k);
		return sb.toString();
	}
	
	public static String buidCacheKey(AppContext context, String key,
			boolean preLogin) {
		String fileName = "def";
		// The user name is used only for logged-in, non-pre-login calls; otherwise files share the
		// "def" directory.
		if (!preLogin && context.getSession() != null) {
			User user = context.getSession().getUser();
			if (user != null) {
				fileName = user.getUsername();
			}
		}
		String k = key;
		if (!k.contains(".")) {
			k += CACHE_EXT;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(context.getCacheDir()).append(File.separator)
				.append(CACHE_DIR).append(fileName).append(File.separator)
				.append(k);
		return sb.toString();
	}
	
	/**
	 * 获取缓存文件路径
	 * @param context 应用程序上下文
	 * @param key 缓存的名称
	 * @return 缓存文件
	 */
    public static File getCacheFile(AppContext context, String key){
    	// Uses the logged-in user's path and returns null when no file is there.
    	if (hasCacheFile(context, key)) {
			return new File(buidCacheKey(context, key));
		}
		return null;
    }
}
