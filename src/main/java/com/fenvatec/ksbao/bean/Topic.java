/*
 * A question: its ids, type, style and subtype, the description, title and preamble, the answer
 * and analysis, the user's reply, score, favourite state, display flags, position and its choice
 * items. ExamPaper reads replay, answer and score to decide what is done, right and scored. Topic
 * keeps Object equality, so list removals in ExamPaper match by identity.
 */
package com.fenvatec.ksbao.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 试题
 */
public class Topic implements Serializable {
	private static final long serialVersionUID = 1L;

	private int aid;
	private int id;
	private String type;
	private String style;
	private String subType;
	private String description;
	private String title;
	private String frontTitle;
	private String answer;
	private String analyze;
	/** 用户的答案，null 为未做 */
	private String replay;
	/**
	 * A double, so fractional scores add up exactly as stored in ExamPaper's sums.
	 */
	private double score;
	/** 3 为已收藏 */
	private int favNO;
	private boolean first;
	private boolean firstPmint;
	/**
	 * Plain int with no rule here on its range; whatever the caller stores is returned.
	 */
	private int position;
	/**
	 * LinkedHashMap keeps choices in the order they were added; it is created empty with no
	 * setter, so callers fill it through the returned map.
	 */
	private Map<String, String> choiseItems = new LinkedHashMap<String, String>();

	public int getAid() { return aid; }
	public void setAid(int aid) { this.aid = aid; }
	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getStyle() { return style; }
	public void setStyle(String style) { this.style = style; }
	/**
	 * The accessors are spelled getsubType and setsubType with a lower-case s.
	 */
	public String getsubType() { return subType; }
	public void setsubType(String subType) { this.subType = subType; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getFrontTitle() { return frontTitle; }
	public void setFrontTitle(String frontTitle) { this.frontTitle = frontTitle; }
	public String getAnswer() { return answer; }
	public void setAnswer(String answer) { this.answer = answer; }
	public String getAnalyze() { return analyze; }
	public void setAnalyze(String analyze) { this.analyze = analyze; }
	public String getReplay() { return replay; }
	public void setReplay(String replay) { this.replay = replay; }
	public double getScore() { return score; }
	public void setScore(double score) { this.score = score; }
	public int getFavNO() { return favNO; }
	public void setFavNO(int favNO) { this.favNO = favNO; }
	public boolean isFirst() { return first; }
	public void setFirst(boolean first) { this.first = first; }
	public boolean isFirstPmint() { return firstPmint; }
	public void setFirstPmint(boolean firstPmint) { this.firstPmint = firstPmint; }
	public int getPosition() { return position; }
	public void setPosition(int position) { this.position = position; }
	public Map<String, String> getChoiseItems() { return choiseItems; }
}
