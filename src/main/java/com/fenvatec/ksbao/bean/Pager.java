/*
 * Splits a topic list into pages of avgRows rows each, with currentPage counted from 1.
 */
package com.fenvatec.ksbao.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 试题分页
 */
public class Pager implements Serializable {
	private static final long serialVersionUID = 1L;

	private int currentPage;
	private int avgRows;
	private int flag;
	private List<Topic> list;

	public Pager(int currentPage, int avgRows, List<Topic> list) {
		this.currentPage = currentPage;
		this.avgRows = avgRows;
		this.list = list;
	}

	public int getCurrentPage() { return currentPage; }
	public void setCurrentPage(int currentPage) { this.currentPage = currentPage; }
	public int getAvgRows() { return avgRows; }
	public int getFlag() { return flag; }

	public int getTotalPage() {
		// Ceiling division: 23 topics at 10 per page give (23 + 9) / 10 = 3 pages; avgRows must be
		// above zero.
		return (list.size() + avgRows - 1) / avgRows;
	}

	/** 当前页的试题 */
	public List<Topic> getPagerList() {
		// currentPage must lie between 1 and getTotalPage, or subList throws; e.g. page 3 of 23 at
		// 10 rows spans 20 to min(30, 23) = 23, giving 3 topics, copied into a new list.
		int start = (currentPage - 1) * avgRows;
		return new ArrayList<Topic>(list.subList(start, Math.min(start + avgRows, list.size())));
	}
}
