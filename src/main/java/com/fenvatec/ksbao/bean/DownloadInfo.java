/*
 * Download task record: source URL, target file path, completed and total size, and the update
 * package it belongs to.
 */
package com.fenvatec.ksbao.bean;

import java.io.Serializable;

/**
 * 下载任务
 */
public class DownloadInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int compeleteSize;
	private int size;
	private String url;
	private String filePath;
	/**
	 * Set only through the three-argument constructor; there is no setter, so the no-argument
	 * constructor leaves it null.
	 */
	private UpdateInfo updateInfo;

	public DownloadInfo() {
	}

	public DownloadInfo(String url, String filePath, UpdateInfo updateInfo) {
		this.url = url;
		this.filePath = filePath;
		this.updateInfo = updateInfo;
	}

	public void setId(int id) { this.id = id; }
	/**
	 * Progress and total are filled through setters after construction and both start at 0.
	 */
	public int getCompeleteSize() { return compeleteSize; }
	public void setCompeleteSize(int compeleteSize) { this.compeleteSize = compeleteSize; }
	public int getSize() { return size; }
	public void setSize(int size) { this.size = size; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public UpdateInfo getUpdateInfo() { return updateInfo; }
}
