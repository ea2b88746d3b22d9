package com.fenvatec.ksbao.ui;

import android.view.View;
import android.widget.AdapterView;

import com.fenvatec.ksbao.bean.Subject;

import java.util.List;
import java.util.Map;

class SubjectItemClickListener implements AdapterView.OnItemClickListener {
	final UISubjectCenter subjectCenter;
	private final List datalist;

	SubjectItemClickListener(UISubjectCenter subjectCenter, List datalist) {
		this.subjectCenter = subjectCenter;
		this.datalist = datalist;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Subject subject = new Subject();
		subject.setName(((String) ((Map) this.datalist.get(position)).get("Subject")));
		subject.setSubname(((String) ((Map) this.datalist.get(position)).get("Value")));
		subject.setExtra(((String) ((Map) this.datalist.get(position)).get("QuoteEName")));
		this.subjectCenter.showRembSubject(subject);
	}
}
