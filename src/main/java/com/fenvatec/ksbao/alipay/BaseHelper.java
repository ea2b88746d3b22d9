/*
 * Shows an alert with an icon, title, message and an OK button that only dismisses it.
 */
package com.fenvatec.ksbao.alipay;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * 支付宝支付辅助：提示框
 */
public class BaseHelper {

	public static void showDialog(Activity context, String title, String message, int icon) {
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title)
				.setMessage(message).setPositiveButton("确定", null).show();
	}
}
