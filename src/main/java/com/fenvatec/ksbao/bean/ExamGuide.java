/*
 * Exam guide tree node carrying an info id and a flag for a further level.
 */
package com.fenvatec.ksbao.bean;

/**
 * 考试指南的节点
 */
public class ExamGuide extends NamedList {
	private static final long serialVersionUID = 1L;

	private String infoId;
	/** 有第四层 */
	private boolean one;

	public String getInfoId() { return infoId; }
	public void setInfoId(String infoId) { this.infoId = infoId; }
	public boolean isOne() { return one; }
	public void setOne(boolean one) { this.one = one; }
}
