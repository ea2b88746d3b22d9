/*
 * Base for objects tied to the app's lifetime: init stores the Context that getContext later
 * returns cast to AppContext, and destroy does nothing here.
 */
package com.fenvatec.ksbao.core;

import android.content.Context;

import com.fenvatec.ksbao.AppContext;

/**
 * 基础类，所有需要随应用程序生死的对象实现此接口 此接口提供init和destroy两个生命周期方法
 * 
 */
public abstract class Component implements LifeCycle {
    private static final long serialVersionUID = 6075518424327048078L;
    protected Context context;

    public Component() {
    }

    public AppContext getContext() {
        return (AppContext) context;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void destroy(Context context) {

    }
}
