/*
 * Turns a tap on a subject list row into a Subject and passes it to
 * UISubjectCenter.showRembSubject.
 */
package com.fenvatec.ksbao.ui;

import android.view.View;
import android.widget.AdapterView;

import com.fenvatec.ksbao.bean.Subject;

import java.util.List;
import java.util.Map;

class SubjectItemClickListener implements AdapterView.OnItemClickListener {
	final UISubjectCenter subjectCenter;
	private final List datalist;

	SubjectItemClickListener(UISubjectCenter paramUISubjectCenter, List paramList) {
		this.subjectCenter = paramUISubjectCenter;
		this.datalist = paramList;
	}

	/**
	 * position indexes datalist directly, so the list must hold rows in the adapter's order. Each
	 * row is a map whose Subject, Value and QuoteEName entries become name, subname and extra.
	 */
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
		Subject subject = new Subject();
		subject.setName(((String) ((Map) this.datalist.get(paramInt)).get("Subject")));
		subject.setSubname(((String) ((Map) this.datalist.get(paramInt)).get("Value")));
		subject.setExtra(((String) ((Map) this.datalist.get(paramInt)).get("QuoteEName")));
		this.subjectCenter.showRembSubject(subject);
	}
}
