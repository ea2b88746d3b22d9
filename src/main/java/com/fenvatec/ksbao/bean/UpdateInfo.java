/*
 * Update package descriptor: description text, download path, highest batch id, package type, URL
 * and a must-update flag.
 */
package com.fenvatec.ksbao.bean;

import java.io.Serializable;

/**
 * 更新包（type：1 增量题库，3 图片，4 安装包，6 整库）
 */
public class UpdateInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String content;
	private String downloadPath;
	private int maxBatchid;
	/**
	 * Uses the type codes listed on the class; a DownloadInfo carries one UpdateInfo to say what
	 * it downloads.
	 */
	private int type;
	private String url;
	private boolean mustUpdate;

	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getDownloadPath() { return downloadPath; }
	public void setDownloadPath(String downloadPath) { this.downloadPath = downloadPath; }
	public int getMaxBatchid() { return maxBatchid; }
	public void setMaxBatchid(int maxBatchid) { this.maxBatchid = maxBatchid; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public boolean isMustUpdate() { return mustUpdate; }
	public void setMustUpdate(boolean mustUpdate) { this.mustUpdate = mustUpdate; }
}
