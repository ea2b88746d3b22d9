/*
 * Maps a top category's English code to its drawable icon by prefix, ignoring letter case.
 */
package com.fenvatec.ksbao.util;

import com.fenvatec.android_code_kjds.R;

/**
 * 图片资源工具
 */
public class ImageUtils {

	/**
	 * 顶级分类的图标：按分类英文名前缀，医药YY、建筑JZ、财会CK/CJ/KJ，其他为QT
	 */
	public static int getTopCategoryIcon(String ename) {
		// A null name falls through to the other-category icon; upper-casing lets "yy01" match
		// "YY".
		String e = ename == null ? "" : ename.toUpperCase();
		if (e.startsWith("YY")) {
			return R.drawable.category_yiyao;
		}
		if (e.startsWith("JZ")) {
			return R.drawable.category_jianzhu;
		}
		if (e.startsWith("CK") || e.startsWith("CJ") || e.startsWith("KJ")) {
			return R.drawable.category_caikuai;
		}
		return R.drawable.category_qita;
	}
}
