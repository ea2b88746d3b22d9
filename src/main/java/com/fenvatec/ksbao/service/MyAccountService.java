/*
 * Requests the order list by appending the stored username property to the get_order URL, handing
 * the response to the caller's handler.
 */
package com.fenvatec.ksbao.service;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;

public class MyAccountService extends AbstractHttpService{

	private static final long serialVersionUID = 2214971722964846983L;
	
	public void getTheOrder(AsyncHttpResponseHandler handler) {
		String reqUrl = getContext().getString(R.string.get_order) + getContext().getProperty("username");
		get(reqUrl,  handler);
	}
}
