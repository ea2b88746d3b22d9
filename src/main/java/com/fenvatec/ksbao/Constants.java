package com.fenvatec.ksbao;

/**
 * 消息数据的键
 */
public class Constants {
	public static final String DATA_EXTRA = "data_extra";
	public static final String DATA_LIST = "data_list";
}
