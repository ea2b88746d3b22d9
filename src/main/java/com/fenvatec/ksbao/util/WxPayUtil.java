/*
 * Answers each WeChat Pay order post with a fixed FAIL XML reply, ignoring the entity and logging
 * only the URL.
 */
package com.fenvatec.ksbao.util;

import android.util.Log;

/**
 * 微信支付下单请求。
 * 微信支付服务器（api.mch.weixin.qq.com）在这里不可用，不发出请求：
 * 回答下单失败（没有prepay_id），订单保持未支付。
 */
public class WxPayUtil {

	private static final String TAG = "WxPayUtil";

	public static byte[] httpPost(String url, String entity) {
		Log.i(TAG, "not sent, WeChat pay not available: " + url);
		return "<xml><return_code>FAIL</return_code><return_msg>WeChat pay not available</return_msg></xml>"
				.getBytes();
	}
}
