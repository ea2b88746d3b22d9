/*
 * EditText whose right compound drawable can be swapped by resource id at run time.
 */
package com.fenvatec.ksbao.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 右侧带图片的输入框
 */
public class ImgRightEditText extends EditText {

	public ImgRightEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置右侧图片，其他方向的图片不变
	 */
	public void setDrawableRight(int resId) {
		// The array is ordered left, top, right, bottom; indexes 0, 1 and 3 are passed back so
		// only the right slot changes, and resId 0 clears it.
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawablesWithIntrinsicBounds(d[0], d[1],
				resId == 0 ? null : getResources().getDrawable(resId), d[3]);
	}
}
