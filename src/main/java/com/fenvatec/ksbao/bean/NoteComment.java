/*
 * Reply under a note with author, text, time, the person replied to and a link back to its note;
 * equality depends on the id alone.
 */
package com.fenvatec.ksbao.bean;

import java.io.Serializable;

/**
 * 笔记的评论（回复）
 */
public class NoteComment implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int uid;
	private String username;
	private String content;
	private String time;
	/** 被回复的人 */
	private String reply;
	/**
	 * Back link to the owning note, which also lists this comment; Java serialization handles this
	 * cycle.
	 */
	private Note note;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getUid() { return uid; }
	public void setUid(int uid) { this.uid = uid; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public void setTime(String time) { this.time = time; }
	public String getReply() { return reply; }
	public void setReply(String reply) { this.reply = reply; }
	public Note getNote() { return note; }
	public void setNote(Note note) { this.note = note; }

	/** 同一条回复（按id），重新加载时不重复加入 */
	@Override
	public boolean equals(Object o) { return o instanceof NoteComment && ((NoteComment) o).id == id; }
	/**
	 * Returns the id itself, consistent with equals; two comments with id 5 but different text are
	 * equal and both hash to 5.
	 */
	@Override
	public int hashCode() { return id; }
}
