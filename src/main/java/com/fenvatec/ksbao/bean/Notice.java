/*
 * Holds one notice for serialization: its title, content and time, all kept as plain strings
 * exactly as set, with no parsing or checks.
 */
package com.fenvatec.ksbao.bean;

import java.io.Serializable;

/**
 * 公告
 */
public class Notice implements Serializable {
	/**
	 * Kept fixed so serialized notices stay readable as long as the fields do not change.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	private String content;
	private String time;

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
}
