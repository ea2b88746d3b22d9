/*
 * Base node for the app's trees, holding id, names, icon, flag, a link to its parent and a list of
 * children. addChild only appends and does not set the child's parent, so callers link both
 * directions themselves. Serializing any node also writes every node reachable through these
 * links.
 */
package com.fenvatec.ksbao.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表节点（分类、科目、章节、试卷等的基类）
 */
public class NamedList implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String subname;
	private int icon;
	private int flag;
	private NamedList parent;
	/**
	 * Starts empty and can be replaced by setChildList; addChild appends to whichever list is
	 * current.
	 */
	private List<NamedList> childList = new ArrayList<NamedList>();

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getSubname() { return subname; }
	public void setSubname(String subname) { this.subname = subname; }
	public int getIcon() { return icon; }
	public void setIcon(int icon) { this.icon = icon; }
	public int getFlag() { return flag; }
	public void setFlag(int flag) { this.flag = flag; }
	public NamedList getParent() { return parent; }
	public void setParent(NamedList parent) { this.parent = parent; }
	public List<NamedList> getChildList() { return childList; }
	public void setChildList(List<NamedList> childList) { this.childList = childList; }

	public void addChild(NamedList child) {
		childList.add(child);
	}
}
