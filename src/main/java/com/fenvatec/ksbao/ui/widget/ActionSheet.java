/*
 * Shows a menu sliding up from the bottom, built in code as a vertical column of buttons, one per
 * title, followed by a cancel button. Builder gathers the titles, the touch-outside setting and
 * the listener, then builds and shows the sheet in one step. The listener hears which title button
 * was tapped and, on every dismissal, whether it counted as a cancel.
 */
package com.fenvatec.ksbao.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 底部弹出的操作菜单：若干按钮加一个取消按钮
 */
public class ActionSheet extends Dialog {
	private ActionSheetListener listener;
	/**
	 * Starts true and is cleared only by a title button, so the back key, a touch outside and the
	 * cancel button all report a cancel.
	 */
	private boolean isCancel = true;

	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	private ActionSheet(Context context, String cancelTitle, String[] otherTitles) {
		super(context, android.R.style.Theme_Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		// A null title array gives a sheet with only the cancel button. index is copied into a
		// final local for use in the listener.
		for (int i = 0; otherTitles != null && i < otherTitles.length; i++) {
			final int index = i;
			Button button = new Button(context);
			button.setText(otherTitles[i]);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Cleared before dismiss so that the dismiss callback reports false.
					isCancel = false;
					dismiss();
					if (listener != null) {
						listener.onOtherButtonClick(ActionSheet.this, index);
					}
				}
			});
			root.addView(button);
		}
		Button cancel = new Button(context);
		cancel.setText(cancelTitle);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		root.addView(cancel);
		setContentView(root);
		// Puts the window at the bottom, full width, tall enough for the buttons.
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// listener is read when dismissal happens, so it can be set after construction, as
		// Builder.show does.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (listener != null) {
					listener.onDismiss(ActionSheet.this, isCancel);
				}
			}
		});
	}

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context);
	}

	public static class Builder {
		private final Context context;
		private String cancelTitle;
		private String[] otherTitles;
		/**
		 * Defaults to false, so a tap outside leaves the sheet open unless this is set.
		 */
		private boolean cancelableOnTouchOutside;
		private ActionSheetListener listener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setCancelButtonTitle(String title) {
			cancelTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			otherTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			cancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			this.listener = listener;
			return this;
		}

		public ActionSheet show() {
			// The listener is set before show, so no dismissal can be missed; a null cancelTitle
			// leaves the cancel button without text.
			ActionSheet sheet = new ActionSheet(context, cancelTitle, otherTitles);
			sheet.listener = listener;
			sheet.setCanceledOnTouchOutside(cancelableOnTouchOutside);
			sheet.show();
			return sheet;
		}
	}
}
