/*
 * Exam paper holding its topics, answer modes and reply times; every derived list is rebuilt from
 * topicList on each call. A topic is done when its reply is non-empty and right when that reply
 * equals the answer ignoring case; the undone and wrong lists come from subtracting these, and the
 * score sums the right topics.
 */
package com.fenvatec.ksbao.bean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 试卷（章节树的第三层节点）
 */
public class ExamPaper extends Source {
	private static final long serialVersionUID = 1L;

	private ExamMode mode;
	private ExamMode viewMode;
	/**
	 * Read by getCaptionAppendTime through TestKind.valueOfRaw when the paper has no name.
	 */
	private int testKind;
	private int testType;
	private int theTag;
	/**
	 * Starts empty, so the derived lists work before setTopicList is called.
	 */
	private List<Topic> topicList = new ArrayList<Topic>();
	private Date replyStartTime;
	private Date replyEndTime;
	private Date replyDate;

	public ExamMode getMode() { return mode; }
	public void setMode(ExamMode mode) { this.mode = mode; }
	public ExamMode getViewMode() { return viewMode; }
	public void setViewMode(ExamMode viewMode) { this.viewMode = viewMode; }
	public int getTestKind() { return testKind; }
	public void setTestKind(int testKind) { this.testKind = testKind; }
	public int getTestType() { return testType; }
	public int getTheTag() { return theTag; }
	public void setTheTag(int theTag) { this.theTag = theTag; }
	public List<Topic> getTopicList() { return topicList; }
	public void setTopicList(List<Topic> topicList) { this.topicList = topicList; }
	public Date getReplyStartTime() { return replyStartTime; }
	public void setReplyStartTime(Date replyStartTime) { this.replyStartTime = replyStartTime; }
	public Date getReplyEndTime() { return replyEndTime; }
	public void setReplyEndTime(Date replyEndTime) { this.replyEndTime = replyEndTime; }
	public Date getReplyDate() { return replyDate; }
	public void setReplyDate(Date replyDate) { this.replyDate = replyDate; }

	/** 已做的题 */
	public List<Topic> getDoneTopic() {
		List<Topic> list = new ArrayList<Topic>();
		for (Topic t : topicList)
			if (t.getReplay() != null && t.getReplay().length() > 0) list.add(t);
		return list;
	}

	/** 未做的题 */
	public List<Topic> getUndoTopic() {
		List<Topic> list = new ArrayList<Topic>(topicList);
		// removeAll uses Topic.equals, which Topic does not override, so topics are subtracted by
		// identity.
		list.removeAll(getDoneTopic());
		return list;
	}

	/** 做对的题 */
	public List<Topic> getRightTopic() {
		List<Topic> list = new ArrayList<Topic>();
		for (Topic t : getDoneTopic())
			if (t.getReplay().equalsIgnoreCase(t.getAnswer())) list.add(t);
		return list;
	}

	/** 做错的题 */
	public List<Topic> getWrongTopic() {
		// getDoneTopic returns a fresh list, so removing from it leaves topicList untouched.
		List<Topic> list = getDoneTopic();
		list.removeAll(getRightTopic());
		return list;
	}

	/** 得分 */
	public double getSore() {
		double sore = 0;
		// e.g. three right topics scoring 1, 1 and 2 give 4.0.
		for (Topic t : getRightTopic()) sore += t.getScore();
		return sore;
	}

	/** 总分 */
	public double getTotalScore() {
		double total = 0;
		for (Topic t : topicList) total += t.getScore();
		return total;
	}

	/** 记录标题：试卷名（或考试类型）加开始时间 */
	public String getCaptionAppendTime() {
		// Falls back to the test kind's name when the paper has no name, and to the current time
		// when no start time is set; the result is the caption, a space, then year-month-day
		// hour:minute.
		String caption = getName() != null ? getName() : TestKind.valueOfRaw(testKind).getName();
		Date time = replyStartTime != null ? replyStartTime : new Date();
		return caption + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time);
	}
}
