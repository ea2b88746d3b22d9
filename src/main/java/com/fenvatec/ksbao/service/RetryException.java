/*
 * Package-private checked exception that carries only a message.
 */
package com.fenvatec.ksbao.service;

class RetryException extends Exception{

	private static final long serialVersionUID = 1L;

	public RetryException(String msg) {
		super(msg);
	}
}
