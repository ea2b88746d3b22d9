/*
 * Category node of the named-list tree that also records whether it was assembled by hand.
 */
package com.fenvatec.ksbao.bean;

/**
 * 科目分类
 */
public class Category extends NamedList {
	private static final long serialVersionUID = 1L;

	/** 手工组建的分类 */
	private boolean whetManual;

	public void setWhetManual(boolean whetManual) { this.whetManual = whetManual; }
}
