/*
 * Immutable holder for a response body as text, fixed at construction.
 */
package com.fenvatec.ksbao.core;

/**
 * 请求返回的原始文本
 */
public class FinalHttpResult {

	private String text;

	public FinalHttpResult(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
