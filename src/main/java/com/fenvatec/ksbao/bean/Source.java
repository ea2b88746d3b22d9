/*
 * First-level tree node carrying test count, sort order, enabled flag, total, done count, correct
 * rate, parent id and node type. total is the only field with a getter; the rest are filled
 * through setters.
 */
package com.fenvatec.ksbao.bean;

/**
 * 章节树节点（第一层）
 */
public class Source extends NamedList {
	private static final long serialVersionUID = 1L;

	private int testNum;
	private int sortId;
	private boolean enabled;
	private int total;
	private int done;
	private int correctRate;
	/**
	 * Holds the parent by number, alongside the object link inherited from NamedList.
	 */
	private int parentId;
	private String nodeType;

	public void setTestNum(int testNum) { this.testNum = testNum; }
	public void setSortId(int sortId) { this.sortId = sortId; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public int getTotal() { return total; }
	public void setTotal(int total) { this.total = total; }
	public void setDone(int done) { this.done = done; }
	public void setCorrectRate(int correctRate) { this.correctRate = correctRate; }
	public void setParentId(int parentId) { this.parentId = parentId; }
	public void setNodeType(String nodeType) { this.nodeType = nodeType; }
}
