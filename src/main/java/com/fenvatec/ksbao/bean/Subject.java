/*
 * Subject node holding its count, series name, title, notices, pending update list, activation,
 * update, free and price fields, and where its database file lives. getMainDbPath derives that
 * path under the app data directory from extra and subname unless one was set directly.
 */
package com.fenvatec.ksbao.bean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.fenvatec.ksbao.AppContext;

/**
 * 科目（name 为名称，subname 为英文名）
 */
public class Subject extends NamedList {
	private static final long serialVersionUID = 1L;

	private int count;
	/** 所属分类（系列）的英文名 */
	private String extra;
	private String mainDbPath;
	private String title;
	/**
	 * Starts empty so callers can read it before any notices are set.
	 */
	private List<Notice> noticeList = new ArrayList<Notice>();
	private UpdateList updateList;
	private boolean activate;
	private boolean existUpdate;
	private boolean free;
	private int price;

	public int getCount() { return count; }
	public void setCount(int count) { this.count = count; }
	public String getExtra() { return extra; }
	public void setExtra(String extra) { this.extra = extra; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public List<Notice> getNoticeList() { return noticeList; }
	public void setNoticeList(List<Notice> noticeList) { this.noticeList = noticeList; }
	public UpdateList getUpdateList() { return updateList; }
	public void setUpdateList(UpdateList updateList) { this.updateList = updateList; }
	public boolean isActivate() { return activate; }
	public void setActivate(boolean activate) { this.activate = activate; }
	public boolean isExistUpdate() { return existUpdate; }
	public void setExistUpdate(boolean existUpdate) { this.existUpdate = existUpdate; }
	public boolean isFree() { return free; }
	public void setFree(boolean free) { this.free = free; }
	public void setPrice(int price) { this.price = price; }
	public void setMainDbPath(String mainDbPath) { this.mainDbPath = mainDbPath; }

	/** 题库文件：数据目录/分类英文名/科目英文名.db */
	public String getMainDbPath() {
		// An explicit mainDbPath wins; with neither it nor a subname the result is null. e.g.
		// extra nurse and subname n1 give the data path followed by nurse/n1.db, which needs
		// AppContext to be created.
		if (mainDbPath == null && getSubname() != null)
			return AppContext.getAppContext().getAppDataPath() + extra + File.separator + getSubname() + ".db";
		return mainDbPath;
	}
}
