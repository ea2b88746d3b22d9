/*
 * Serializable holder for one batch row: its id, version number, time text and parent id.
 */
package com.fenvatec.ksbao.bean;

import java.io.Serializable;

/**
 * 题库批次（DBVersion 表的一行）
 */
public class DBVersion implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	/**
	 * Stored as float, so a version can carry a fractional part such as 1.5.
	 */
	private float version;
	private String time;
	private int pid;

	public void setId(int id) { this.id = id; }
	public float getVersion() { return version; }
	public void setVersion(float version) { this.version = version; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public void setPid(int pid) { this.pid = pid; }
}
