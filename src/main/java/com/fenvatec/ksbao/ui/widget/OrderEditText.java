/*
 * Regroups an activation code into space-separated blocks of four; process only returns the new
 * string and leaves the field's text alone.
 */
package com.fenvatec.ksbao.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 激活码输入框：每4位用空格分隔显示
 */
public class OrderEditText extends EditText {

	public OrderEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String process(String code) {
		// Stripping spaces first means grouped and ungrouped input give the same result, e.g.
		// "ABCD EF" and "ABCDEF" both become "ABCD EF".
		String s = code.replace(" ", "");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			if (i > 0 && i % 4 == 0) {
				sb.append(' ');
			}
			sb.append(s.charAt(i));
		}
		return sb.toString();
	}
}
