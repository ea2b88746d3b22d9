/*
 * Callback pair for an async action: a result object on success, or the failure cause.
 */
package com.fenvatec.ksbao.core;

/**
 * 异步操作的回调
 */
public interface IActionCallback {

	void onSuccess(Object result);

	void onFailure(Throwable t);
}
