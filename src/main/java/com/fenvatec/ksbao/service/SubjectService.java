/*
 * Wraps the subject-related GET endpoints. Each method formats a URL from a string resource, logs
 * it and passes the request to the inherited get together with the caller's handler. Most methods
 * take their argument straight from the caller. getSubjectInfo instead reads the current subject's
 * name from the session, so a subject must be selected before it is called. No state is kept
 * between calls.
 */
package com.fenvatec.ksbao.service;

import android.util.Log;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;
import com.fenvatec.ksbao.util.ApiUtils;

/**
 * 提供科目服务的方法
 */
public class SubjectService extends AbstractHttpService {

	private static final long serialVersionUID = 7568091155757357896L;

	private static final String TAG = SubjectService.class.getName();

	/**
	 * 获取顶层分类的科目类别
	 * 
	 * @param handler
	 */
	public void getTopCategories(AsyncHttpResponseHandler handler) {
		String url = ApiUtils.formatUrl(super.getContext(),
				R.string.get_categories);
		Log.i(TAG, "request: " + url);
		super.get(url, handler);
	}

	/**
	 * 根据科目类别ID获取下层分类列表和科目
	 * 
	 * @param id
	 * @param handler
	 */
	public void getSubjectList(String id, AsyncHttpResponseHandler handler) {
		// id is the category ID whose child categories and subjects are listed, and it is placed
		// into the template unchanged.
		String url = ApiUtils.formatUrl(super.getContext(), R.string.get_subjects, id);
		Log.i(TAG, "request: " + url);
		super.get(url, handler);
	}

	/**
	 * 按关键字搜索科目
	 * 
	 * @param key
	 * @param handler
	 */
	public void getSubjectByKeyword(String key, AsyncHttpResponseHandler handler) {
		// The search keyword is handed to formatUrl as the only argument for the template.
		String url = ApiUtils.formatUrl(super.getContext(),
				R.string.get_subjects_by_keyword, key);
		Log.i(TAG, "request: " + url);
		super.get(url, handler);
	}

	/**
	 * 开通的科目列表
	 * 
	 * @param handler
	 */
	public void getDredge(AsyncHttpResponseHandler handler) {
		String url = ApiUtils.formatUrl(super.getContext(), R.string.get_dredge);
		Log.i(TAG, "request: " + url);
		super.get(url, handler);
	}

	/**
	 * 获取当前科目信息
	 * 
	 * @param handler
	 */
	public void getSubjectInfo(AsyncHttpResponseHandler handler) {
		// The subject is read from the session rather than passed in, so the request always
		// describes the currently selected subject.
		String subname = super.getContext().getSession().getSubject()
				.getSubname();
		String url = ApiUtils.formatUrl(super.getContext(),
				R.string.get_subject_info, subname);
		Log.i(TAG, "request: " + url);
		super.get(url, handler);
	}

	/**
	 * 免费科目
	 * 
	 * @param handler
	 */
	public void getFreeSubject(AsyncHttpResponseHandler handler) {
		String url = ApiUtils.formatUrl(super.getContext(), R.string.get_free_subject);
		Log.i(TAG, "request: " + url);
		super.get(url, handler);
	}
	
}
