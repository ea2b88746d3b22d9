/*
 * Draws a numbered badge onto a copy of a resource image and keeps the result in the application's
 * memory cache, so repeated requests for the same mark reuse one drawable.
 */
package com.fenvatec.ksbao.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.fenvatec.ksbao.AppContext;

/**
 * DrawableHelper 根据资源绘制一些对象
 */
public class DrawableHelper {

	// 在资源图标上绘制数字标记，结果按标记缓存
	public static Drawable makeUIconMark(AppContext ac, int resId, int markId) {
		// The key is built from markId alone, e.g. mark 5 gives "makeUIconMark5".
		String cacheKey = "makeUIconMark" + markId;
		Drawable drawable = (Drawable) ac.getMemCache(cacheKey);
		if (drawable == null) {
			Resources r = ac.getResources();
			// Decoded resource bitmaps are immutable, so a mutable ARGB_8888 copy is needed before
			// a Canvas can draw on it.
			Bitmap screenBmp = BitmapFactory.decodeResource(r, resId).copy(
					Bitmap.Config.ARGB_8888, true);
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.rgb(220, 50, 0));
			// 定义画笔
			Paint textpaint = new Paint();
			Typeface tf = Typeface.create("宋体", Typeface.BOLD); // 粗体
			textpaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textpaint.setTypeface(tf);
			textpaint.setColor(Color.WHITE);
			textpaint.setTextSize(DeviceHelper.dip2px(ac, 42));

			// 获取图像的工具
			Canvas canvas = new Canvas(screenBmp);

			// The badge rectangle spans 70 to 130 dip across and 0 to 50 dip down, with the text
			// drawn from 90 dip on a baseline at 40 dip, all converted to pixels for the screen
			// density.
			int px1 = DeviceHelper.dip2px(ac, 70);
			int py1 = DeviceHelper.dip2px(ac, 0);
			int px2 = DeviceHelper.dip2px(ac, 130);
			int py2 = DeviceHelper.dip2px(ac, 50);

			int textpx = DeviceHelper.dip2px(ac, 90);
			int textpy = DeviceHelper.dip2px(ac, 40);
			canvas.drawRect(new Rect(px1, py1, px2, py2), paint);
			canvas.drawText(markId + "", textpx, textpy, textpaint);

			drawable = new BitmapDrawable(screenBmp);
			ac.setMemCache(cacheKey, drawable, true);
		}
		return drawable;
	}
}
