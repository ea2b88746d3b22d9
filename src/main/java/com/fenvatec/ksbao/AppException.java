/*
 * Checked exception that wraps a cause with a one-byte category; the static factories are the only
 * way to build one, and makeToast turns the category into a short message for the user.
 */
package com.fenvatec.ksbao;

import android.content.Context;
import android.widget.Toast;

/**
 * 应用程序异常类：用于捕获异常和提示错误信息
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 2358710254395823445L;

	public final static byte TYPE_NETWORK = 0x01;
	public final static byte TYPE_HTTP = 0x02;
	public final static byte TYPE_JSON = 0x03;
	public final static byte TYPE_IO = 0x04;
	public final static byte TYPE_RUN = 0x05;

	/**
	 * One of the TYPE_ constants, fixed by the factory that built the exception.
	 */
	private byte type;

	/**
	 * Private, so every instance comes from one of the five factories.
	 */
	private AppException(byte type, Throwable excp) {
		super(excp);
		this.type = type;
	}

	/**
	 * 提示友好的错误信息
	 */
	public void makeToast(Context ctx) {
		String msg;
		// TYPE_RUN and any unknown value fall through to the generic runtime message.
		switch (type) {
		case TYPE_NETWORK:
			msg = "网络连接失败，请检查网络设置";
			break;
		case TYPE_HTTP:
			msg = "网络异常，请稍后重试";
			break;
		case TYPE_JSON:
			msg = "数据解析异常";
			break;
		case TYPE_IO:
			msg = "文件读写异常";
			break;
		default:
			msg = "应用程序运行时异常";
		}
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	public static AppException network(Throwable e) {
		return new AppException(TYPE_NETWORK, e);
	}

	public static AppException http(Throwable e) {
		return new AppException(TYPE_HTTP, e);
	}

	public static AppException json(Throwable e) {
		return new AppException(TYPE_JSON, e);
	}

	public static AppException io(Throwable e) {
		return new AppException(TYPE_IO, e);
	}

	public static AppException run(Throwable e) {
		return new AppException(TYPE_RUN, e);
	}
}
