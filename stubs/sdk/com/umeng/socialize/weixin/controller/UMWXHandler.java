// Stand-in for the Umeng social SDK's WeChat handler: c(String) setWXTitle, d(String) setCircleTitle.
package com.umeng.socialize.weixin.controller;

public class UMWXHandler {
	public String title;

	public void c(String title) {
		this.title = title;
	}

	public void d(String title) {
		this.title = title;
	}
}
