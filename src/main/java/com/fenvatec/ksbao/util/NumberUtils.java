/*
 * Spells integers as Chinese numerals from digit and place-unit tables.
 */
package com.fenvatec.ksbao.util;

/**
 * 数字工具
 */
public class NumberUtils {

	private static final String[] NUM = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
	private static final String[] UNIT = { "", "十", "百", "千" };

	/**
	 * 阿拉伯数字转中文数字（0~9999），如12 -> 十二，105 -> 一百零五
	 */
	public static String numberArab2CN(int n) {
		if (n < 10) {
			return NUM[n];
		}
		if (n < 20) {
			// Numbers 10 to 19 drop the leading 一: 10 gives 十 and 15 gives 十五.
			return "十" + (n % 10 == 0 ? "" : NUM[n % 10]);
		}
		String s = String.valueOf(n);
		StringBuilder sb = new StringBuilder();
		// A run of zeros becomes one 零, written only before the next nonzero digit, so 1005 gives
		// 一千零五 and trailing zeros vanish: 1200 gives 一千二百.
		boolean zero = false;
		for (int i = 0; i < s.length(); i++) {
			int d = s.charAt(i) - '0';
			if (d == 0) {
				zero = true;
				continue;
			}
			if (zero) {
				sb.append(NUM[0]);
				zero = false;
			}
			sb.append(NUM[d]).append(UNIT[s.length() - 1 - i]);
		}
		return sb.toString();
	}
}
