/*
 * Entry on the subject center page: a string resource id, a display name and an icon.
 */
package com.fenvatec.ksbao.bean;

import java.io.Serializable;

/**
 * 科目中心（首页）的功能项
 */
public class SubjectCenterInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 功能项的名称字符串 id */
	private int id;
	private String name;
	private int icon;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getIcon() { return icon; }
	public void setIcon(int icon) { this.icon = icon; }
}
