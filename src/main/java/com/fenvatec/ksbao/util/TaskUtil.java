/*
 * Runs background tasks on one shared cached pool that creates threads as needed and reuses idle
 * ones.
 */
package com.fenvatec.ksbao.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * 后台任务线程池
 */
public class TaskUtil {

	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "TaskUtil");
			// Daemon threads don't keep the JVM alive; exceptions from a task end up in the
			// returned Future instead of being thrown.
			t.setDaemon(true);
			return t;
		}
	});

	public static Future<?> submit(Runnable task) {
		return executor.submit(task);
	}
}
