/*
 * Adds nothing to Source; the type alone tells a chapter apart.
 */
package com.fenvatec.ksbao.bean;

/**
 * 章节树节点（第二层）
 */
public class Chapter extends Source {
	private static final long serialVersionUID = 1L;
}
