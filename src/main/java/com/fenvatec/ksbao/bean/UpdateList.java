/*
 * Holds an update-check result: a status code and a list of update entries, with isMustUpdate
 * reporting whether the status is 4.
 */
package com.fenvatec.ksbao.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 更新检查的结果（status 4 为必须更新）
 */
public class UpdateList implements Serializable {
	private static final long serialVersionUID = 1L;

	private int status;
	private String message;
	/**
	 * Created empty and never reassigned, so getList never returns null; addUpdateInfo appends
	 * entries in call order.
	 */
	private List<UpdateInfo> list = new ArrayList<UpdateInfo>();

	public void setStatus(int status) { this.status = status; }
	public void setMessage(String message) { this.message = message; }
	public List<UpdateInfo> getList() { return list; }

	public void addUpdateInfo(UpdateInfo info) {
		list.add(info);
	}

	public boolean isMustUpdate() {
		return status == 4;
	}
}
