/*
 * Adds init and destroy logging to Component, tagged with the concrete subclass name; init calls
 * super first so the Context is stored before the log line.
 */
package com.fenvatec.ksbao.service;

import android.content.Context;
import android.util.Log;

import com.fenvatec.ksbao.core.Component;

/**
 * <p>Title: 服务基类，在init和destroy时记录日志</p>
	* @Package com.fenvatec.ksbao.service
 */
public abstract class BaseService extends Component{


	private static final long serialVersionUID = 3491750442826130877L;

	public BaseService(){
		super();
	}
	
	public void init(Context context){
		super.init(context);
		Log.i(getClass().getName(), "init " + getClass().getSimpleName());
	}
	
	public void destroy(Context context) {
		super.destroy(context);
		Log.i(getClass().getName(), "destroy " + getClass().getSimpleName());
	}
}
