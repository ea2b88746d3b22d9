/*
 * Collects string key/value pairs in insertion order and renders them either as a UTF-8
 * URL-encoded query string or as a form-encoded POST entity, both built from the same name/value
 * list.
 */
package com.fenvatec.ksbao.service.http;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求参数（键值对），GET时拼在URL后，POST时作为表单实体
 */
public class RequestParams {
	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();

	public RequestParams() {
	}

	public void put(String key, String value) {
		// Null keys or values are dropped silently; a repeated key overwrites the value but keeps
		// its first position.
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	protected List<NameValuePair> getParamsList() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : urlParams.entrySet()) {
			list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		return list;
	}

	public String getParamString() {
		// Form encoding turns a space into +, so key q with value "a b" renders as q=a+b.
		return URLEncodedUtils.format(getParamsList(), "UTF-8");
	}

	public HttpEntity getEntity() {
		try {
			return new UrlEncodedFormEntity(getParamsList(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// A null entity here means the POST goes out with no body.
			return null;
		}
	}

	@Override
	public String toString() {
		return getParamString();
	}
}
