/*
 * Wraps one payment result string and classifies it with checkSign, which has two outcomes and no
 * success code.
 */
package com.fenvatec.ksbao.alipay;

/**
 * 支付宝支付结果签名检查。
 * 应用中没有支付宝公钥，无法验证签名：带有result的结果一律按签名验证失败处理（视为未支付）。
 */
public class ResultChecker {

	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;

	private String content;

	public ResultChecker(String content) {
		this.content = content;
	}

	public int checkSign() {
		// e.g. null or "status={x}" gives 0, while any text containing result={ gives 1.
		if (content == null || !content.contains("result={")) {
			return RESULT_INVALID_PARAM;
		}
		return RESULT_CHECK_SIGN_FAILED;
	}
}
