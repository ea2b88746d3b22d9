/*
 * The four answer modes; an ExamPaper holds one as mode and one as viewMode.
 */
package com.fenvatec.ksbao.bean;

/**
 * 答题模式：练习、考试、浏览、重做
 */
public enum ExamMode {
	Exercise, Examination, Browse, Redo
}
