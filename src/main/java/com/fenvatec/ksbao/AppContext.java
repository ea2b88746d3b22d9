/*
 * Application subclass acting as the process-wide hub: onCreate publishes the instance through the
 * static getters, loads a properties file from internal storage and restores the saved session
 * from the disk cache. Components are created lazily per class, registered and then given init;
 * uninstComponent removes and destroys them. A string-keyed memory cache sits beside a set of keys
 * to keep, so a partial clear spares those entries. clearUserData and cleanDatabases tear these
 * pieces down in a fixed order, and cleanDatabases ends by finishing all tracked activities and
 * launching the start screen again.
 */
package com.fenvatec.ksbao;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.bean.Subject;
import com.fenvatec.ksbao.common.DBHelper;
import com.fenvatec.ksbao.controller.UserController;
import com.fenvatec.ksbao.core.LifeCycle;
import com.fenvatec.ksbao.core.Session;
import com.fenvatec.ksbao.ui.UIKsbaoStart;
import com.fenvatec.ksbao.util.DataCleanManager;
import com.fenvatec.ksbao.util.DiskCacheUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 全局应用程序类：用于保存和调用全局应用配置及访问网络数据
 */
public class AppContext extends Application {

	public final static String TAG = AppContext.class.getName();

	/** 配置文件名 */
	private final static String CONFIG_FILE = "config.properties";

	/**
	 * Values returned by getNetworkType; 0, which has no constant, means no usable network.
	 */
	public static final int NETTYPE_WIFI = 0x01;
	public static final int NETTYPE_CMWAP = 0x02;
	public static final int NETTYPE_CMNET = 0x03;

	/**
	 * Set once in onCreate; both static getters return null until that has run.
	 */
	private static AppContext instance;

	/**
	 * Keyed by the class passed to getComponent; every value is cast to LifeCycle, so a component
	 * class must implement it and have a no-argument constructor.
	 */
	private final Map<Class<?>, Object> components = new HashMap<Class<?>, Object>();
	private final Map<String, Object> memCache = new HashMap<String, Object>();
	/**
	 * Subset of memCache keys that clearAllCache(false) leaves in place.
	 */
	private final Set<String> keepCache = new HashSet<String>();
	/**
	 * In-memory mirror of config.properties; every change goes back to the file at once.
	 */
	private final Properties props = new Properties();
	private Session session;
	private ExamPaper examPaper;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so the static getters work from here on.
		instance = this;
		loadProperties();
		Object obj = DiskCacheUtil.readCache(this, "session", true);
		// A missing cache, or one holding another type, falls back to a fresh Session, so session
		// is set when onCreate returns.
		session = obj instanceof Session ? (Session) obj : new Session();
	}

	public static AppContext getAppContext() {
		return instance;
	}

	public static AppContext getInstance() {
		return instance;
	}

	/**
	 * 获取组件，不存在时创建并初始化
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> T getComponent(Class<T> clazz) {
		// Runs under the object lock, so two threads asking for the same class receive one
		// instance.
		Object c = components.get(clazz);
		if (c == null) {
			try {
				// newInstance needs an accessible no-argument constructor; any failure is rethrown
				// unchecked with the class name in the message.
				c = clazz.newInstance();
			} catch (Exception e) {
				throw new RuntimeException("create component " + clazz.getName(), e);
			}
			// 先注册再初始化：初始化时可能会获取其他组件
			components.put(clazz, c);
			((LifeCycle) c).init(this);
		}
		return (T) c;
	}

	public synchronized void uninstComponent(Class<?> clazz) {
		// Removing a class that was never created does nothing; otherwise destroy runs after the
		// entry is gone, so a later getComponent builds a new instance.
		Object c = components.remove(clazz);
		if (c != null) {
			((LifeCycle) c).destroy(this);
		}
	}

	public Session getSession() {
		// Creates a Session on demand, for example after setSession(null).
		if (session == null) {
			session = new Session();
		}
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public ExamPaper getExamPaper() {
		return examPaper;
	}

	public void setExamPaper(ExamPaper examPaper) {
		this.examPaper = examPaper;
	}

	/* ---------------- 配置 ---------------- */

	private void loadProperties() {
		File f = new File(getFilesDir(), CONFIG_FILE);
		// On first run there is no file and props simply stays empty.
		if (!f.exists()) {
			return;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			props.load(in);
		} catch (Exception e) {
			// A read error is only logged; props keeps whatever was loaded before it.
			Log.e(TAG, "load config", e);
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
			}
		}
	}

	private void saveProperties() {
		FileOutputStream out = null;
		try {
			// Rewrites the whole file from props each time rather than patching it.
			out = new FileOutputStream(new File(getFilesDir(), CONFIG_FILE));
			props.store(out, null);
		} catch (Exception e) {
			Log.e(TAG, "save config", e);
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}

	public synchronized boolean containsProperty(String key) {
		return props.containsKey(key);
	}

	public synchronized String getProperty(String key) {
		return props.getProperty(key);
	}

	public synchronized void setProperty(String key, String value) {
		// The write happens inside the lock, so two setters cannot interleave their saves.
		props.setProperty(key, value);
		saveProperties();
	}

	public synchronized void removeProperty(String... keys) {
		// Unknown keys are ignored and the file is saved once for the whole batch; with no keys at
		// all it is still rewritten.
		for (String k : keys) {
			props.remove(k);
		}
		saveProperties();
	}

	/* ---------------- 缓存 ---------------- */

	public synchronized Object getMemCache(String key) {
		return memCache.get(key);
	}

	public synchronized boolean hasMemCache(String key) {
		return memCache.containsKey(key);
	}

	/**
	 * @param keep 为true时clearAllCache(false)不清除
	 */
	public synchronized void setMemCache(String key, Object value, boolean keep) {
		memCache.put(key, value);
		// Storing a key again with keep false drops its protection, so the flag always follows the
		// latest call.
		if (keep) keepCache.add(key); else keepCache.remove(key);
	}

	/**
	 * 清除内存缓存
	 * @param all 为false时保留keep的缓存
	 */
	public synchronized void clearAllCache(boolean all) {
		if (all) {
			memCache.clear();
			keepCache.clear();
		} else {
			// keySet is a live view, so retainAll removes from memCache every entry whose key is
			// not kept; e.g. entries a, b, c with keep {b} leave only b.
			memCache.keySet().retainAll(keepCache);
		}
	}

	/** 清除用户数据 */
	public void clearUserData() {
		// Clears the in-memory login, deletes the persisted session so the next onCreate starts a
		// new Session, then drops memory cache entries that are not kept.
		getSession().setUser(null);
		getSession().setLogin(false);
		DiskCacheUtil.deleteCache(this, "session", true);
		clearAllCache(false);
	}

	/** 清除数据：数据库、缓存、配置，然后重新启动 */
	public void cleanDatabases(Context context) {
		// The shared database helper is closed before its files are deleted.
		DBHelper.getInstance(this).close();
		DataCleanManager.cleanDatabases(this);
		DataCleanManager.cleanInternalCache(this);
		DataCleanManager.cleanSharedPreference(this);
		// getComponent creates and inits UserController here if nothing has used it yet.
		getComponent(UserController.class).logout();
		// Takes the same lock as the other property methods, so clear and save happen as one step.
		synchronized (this) {
			props.clear();
			saveProperties();
		}
		clearAllCache(true);
		// Replaced only after logout and after the caches are cleared.
		session = new Session();
		AppManager.getAppManager().AppExit(context);
		// Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK; this runs
		// after every tracked activity has been finished.
		startActivity(new Intent(this, UIKsbaoStart.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/* ---------------- 网络、版本、路径 ---------------- */

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A connection still being set up counts as connected here, while getNetworkType requires
		// isConnected.
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * @return 0：没有网络 1：WIFI网络 2：WAP网络 3：NET网络
	 */
	public int getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Gives 0 when there is no active network or it is only connecting.
		if (ni == null || !ni.isConnected()) {
			return 0;
		}
		if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETTYPE_WIFI;
		}
		String extra = ni.getExtraInfo();
		// Any non-WiFi network counts as CMWAP unless its extra info, lowercased, is exactly
		// cmnet; e.g. extra info CMNET gives 3, while null extra info gives 2.
		return extra != null && extra.toLowerCase().equals("cmnet") ? NETTYPE_CMNET : NETTYPE_CMWAP;
	}

	private PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// A blank PackageInfo keeps the callers from failing; its versionCode is 0.
			return new PackageInfo();
		}
	}

	/** 版本名，如V1.0 */
	public String getAppVersionName() {
		return "V" + getPackageInfo().versionName;
	}

	/** 版本号 */
	public int getLocalAppVersion() {
		return getPackageInfo().versionCode;
	}

	/** 应用数据目录(SD卡)，以分隔符结尾 */
	public String getAppDataPath() {
		// e.g. external storage at /storage/emulated/0 gives /storage/emulated/0/ksbao/.
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "ksbao" + File.separator;
	}

	/** 当前科目的试题图片目录，以分隔符结尾 */
	public String getDBImagePath() {
		// Requires a subject on the session, otherwise this throws NullPointerException; e.g.
		// extra nurse and subname n1 give the data path followed by nurse/n1/.
		Subject s = getSession().getSubject();
		return getAppDataPath() + s.getExtra() + File.separator
				+ s.getSubname() + File.separator;
	}
}
