/*
 * Parses an Alipay result string of key={value} pairs split on ';', keeping resultStatus and
 * result; each stays null on null input or a missing key.
 */
package com.fenvatec.ksbao.util;

/**
 * 支付宝支付结果：resultStatus={..};memo={..};result={..}
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String param : rawResult.split(";")) {
			if (param.startsWith("resultStatus={")) {
				resultStatus = getValue(param);
			} else if (param.startsWith("result={")) {
				result = getValue(param);
			}
		}
	}

	private String getValue(String param) {
		// Taking the text between the first '{' and the last '}' keeps any inner braces, e.g.
		// "result={a{b}}" gives "a{b}".
		return param.substring(param.indexOf('{') + 1, param.lastIndexOf('}'));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
