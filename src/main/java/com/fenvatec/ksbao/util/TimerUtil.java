/*
 * Schedules repeating or one-shot Runnables on one shared daemon thread, keyed by the Runnable
 * itself so that it can be cancelled. Both setters call killTimer first, and all methods lock the
 * class, so each Runnable has at most one live schedule. A slow task delays the others.
 */
package com.fenvatec.ksbao.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 定时器：按Runnable登记，可取消
 */
public class TimerUtil {

	private static final ScheduledExecutorService timer = Executors.newScheduledThreadPool(1, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "TimerUtil");
			t.setDaemon(true);
			return t;
		}
	});

	private static final Map<Runnable, ScheduledFuture<?>> tasks = new HashMap<Runnable, ScheduledFuture<?>>();

	/**
	 * 每隔period毫秒执行一次（同一Runnable重复登记时替换）
	 */
	public static synchronized void setInterval(Runnable r, long period) {
		killTimer(r);
		// The first run comes after one period, not right away.
		tasks.put(r, timer.scheduleAtFixedRate(r, period, period, TimeUnit.MILLISECONDS));
	}

	/**
	 * delay毫秒后执行一次
	 */
	public static synchronized void setTimeout(Runnable r, long delay) {
		killTimer(r);
		// The entry stays in the map after the single run until killTimer or another setter
		// removes it.
		tasks.put(r, timer.schedule(r, delay, TimeUnit.MILLISECONDS));
	}

	public static synchronized void killTimer(Runnable r) {
		if (r == null) {
			return;
		}
		ScheduledFuture<?> f = tasks.remove(r);
		if (f != null) {
			// cancel(false) lets a run already in progress finish.
			f.cancel(false);
		}
	}
}
