/*
 * Dialog built in code with a title, a numeric input and two equal-width buttons; the caller wires
 * the buttons and reads the typed text through getEditText.
 */
package com.fenvatec.ksbao.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 输入页码的对话框
 */
public class MyDialog extends Dialog {
	private final EditText editText;
	private final Button btnSubmit;
	private final Button btnClose;

	public MyDialog(Context context, int theme) {
		super(context, theme);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		// setPadding takes raw pixels, so the inset does not scale with screen density.
		root.setPadding(20, 20, 20, 20);
		TextView title = new TextView(context);
		title.setText("请输入页码");
		title.setTextColor(Color.BLACK);
		root.addView(title);
		editText = new EditText(context);
		// TYPE_CLASS_NUMBER alone allows digits only, with no sign or decimal point.
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		root.addView(editText);
		LinearLayout buttons = new LinearLayout(context);
		btnSubmit = new Button(context);
		btnSubmit.setText("确定");
		btnClose = new Button(context);
		btnClose.setText("关闭");
		// Zero width with weight 1 on both gives each button half the row.
		buttons.addView(btnSubmit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(btnClose, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);
	}

	/**
	 * The close button does nothing until this is called.
	 */
	public void setShutDown() {
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setSubmit(View.OnClickListener listener) {
		btnSubmit.setOnClickListener(listener);
	}

	public EditText getEditText() {
		return editText;
	}
}
