/*
 * Requests statistics data for one subject by putting its name into a resource URL and sending a
 * GET whose response goes to the caller's handler.
 */
package com.fenvatec.ksbao.service;

import android.util.Log;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;
import com.fenvatec.ksbao.util.ApiUtils;

/**
 * 提供统计分析模块相关服务的方法
 */
public class StatanalService extends AbstractHttpService{
	
	private static final long serialVersionUID = 4567655532545552343L;
	private static final String TAG = SubjectService.class.getName();

	/**
	 * 获取统计分析各模块数据接口
	 * @param subname
	 * @param handler
	 */
	public void getStatanal(String subname, AsyncHttpResponseHandler handler){
		// subname fills the template as given; the session is not read here.
		String url = ApiUtils.formatUrl(super.getContext(), R.string.get_statistics, subname);
		Log.i(TAG, "request: " + url);
		super.get(url, handler);
	}
}
