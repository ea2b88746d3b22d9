/*
 * Sends two GET requests whose URLs are built by plain string concatenation. One exchanges an
 * OAuth code for an access token; the other fetches a signature for a caller-supplied query
 * string.
 */
package com.fenvatec.ksbao.service;

import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;

public class GetWXDataService extends AbstractHttpService {
	private static final long serialVersionUID = 1L;

	public void getAccessTokenData(AsyncHttpResponseHandler responseHandler, String code) {
		// The code is appended without URL encoding, and the request uses the authorization_code
		// grant type.
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="+"YOUR_WX_APP_ID"+"&secret="+"YOUR_WX_APP_SECRET"+"&code="+code+"&grant_type=authorization_code";
		
		get(url, responseHandler);
	}
	
	
	public void getWXSign(AsyncHttpResponseHandler responseHandler,String url) {
		// The caller's string becomes the whole query string after "?".
		String urltwo = "http://203.0.113.10:8096/WxAppSign.aspx?" + url;
		
		get(urltwo, responseHandler);
	}
	
	
}
