package com.fenvatec.ksbao.common;

/**
 * 消息常量
 */
public class Constant {
	/** 获取微信签名成功 */
	public static final int GETWXSIGN_OK = 1;
	/** 获取微信签名失败（同Controller.ERROR_EXCEPTION） */
	public static final int GETWXSIGN_ERROR = -4;
	/** 微信支付价格列表 */
	public static final int QQ_WEIXIN_PAY_OK = 100;
}
