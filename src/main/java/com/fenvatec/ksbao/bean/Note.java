/*
 * Note on a question: author ids, name, text, time, source title, the topic it belongs to, and a
 * list of comments loaded later and marked by the loaded flag.
 */
package com.fenvatec.ksbao.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 试题笔记
 */
public class Note implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int uid;
	private int aid;
	private String username;
	private String content;
	private String time;
	/** 来源（试卷标题） */
	private String from;
	/**
	 * Links back to the question the note was written on.
	 */
	private Topic topic;
	/** 评论已加载 */
	private boolean loaded;
	/**
	 * Created empty with no setter, so comments are added through the returned list; NoteComment
	 * compares by id, so contains finds a comment already loaded.
	 */
	private List<NoteComment> commentList = new ArrayList<NoteComment>();

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getUid() { return uid; }
	public void setUid(int uid) { this.uid = uid; }
	public int getAid() { return aid; }
	public void setAid(int aid) { this.aid = aid; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public String getFrom() { return from; }
	public void setFrom(String from) { this.from = from; }
	public Topic getTopic() { return topic; }
	public void setTopic(Topic topic) { this.topic = topic; }
	public boolean isLoaded() { return loaded; }
	public void setLoaded(boolean loaded) { this.loaded = loaded; }
	public List<NoteComment> getCommentList() { return commentList; }
}
