/*
 * Callback that a web page's script can invoke with a string argument.
 */
package com.fenvatec.ksbao.util;

public interface DemoJavaScriptInterface {
	public void clickonAndroid(final String args);
}
