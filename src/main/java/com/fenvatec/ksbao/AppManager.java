/*
 * Tracks live activities in a static stack in the order callers add them, so any screen can find
 * the top, the bottom or one of a given class and finish it. Activities leave the stack only
 * through finishActivity, which AppExit calls from the top down until none remain.
 */
package com.fenvatec.ksbao;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {

	/**
	 * Static, so it holds activities until they are finished here, independent of the manager
	 * instance.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static AppManager getAppManager() {
		// Created lazily without a lock; the instance has no state of its own.
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 获取当前Activity（堆栈中最后一个压入的）
	 */
	public Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/**
	 * 获取堆栈中第一个Activity
	 */
	public Activity getFirstActivity() {
		return activityStack.isEmpty() ? null : activityStack.firstElement();
	}

	/**
	 * 获取指定类名的Activity
	 */
	public Activity getActivity(Class<?> cls) {
		for (Activity activity : activityStack) {
			// Matches the exact class only, not subclasses, and returns the earliest added match.
			if (activity.getClass().equals(cls)) {
				return activity;
			}
		}
		return null;
	}

	/**
	 * 结束指定的Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			// Removed before finish, so the stack no longer holds an activity once it is closing.
			activityStack.remove(activity);
			activity.finish();
		}
	}

	/**
	 * 结束指定类名的Activity
	 */
	public void popActivity(Class<?> cls) {
		// Iterates over a copy because finishActivity removes from the stack during the loop;
		// every matching activity is finished, not just the first.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	/**
	 * 退出应用程序：结束所有Activity
	 */
	public void AppExit(Context context) {
		while (!activityStack.isEmpty()) {
			// Each call removes the top element, so the loop ends once the stack is empty.
			finishActivity(activityStack.lastElement());
		}
	}
}
