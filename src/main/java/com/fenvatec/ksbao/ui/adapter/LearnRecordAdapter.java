/*
 * Lists exam papers as learning-record rows. Each row shows a mode tag in front of the paper name
 * and the reply start time formatted by StringUtils.dateFormat. Row views are recycled, and their
 * two TextViews are cached in a ViewHolder kept as the view tag.
 */
package com.fenvatec.ksbao.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.ExamMode;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.util.StringUtils;

import java.util.List;

public class LearnRecordAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<ExamPaper> examPapers;
	
	public LearnRecordAdapter(Context context, List<ExamPaper> examPapers) {
		this.inflater = LayoutInflater.from(context);
		this.examPapers = examPapers;
	}
	
	@Override
	public int getCount() {
		return examPapers.size();
	}

	@Override
	public Object getItem(int position) {
		return examPapers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the paper's own id, not its list position.
		return examPapers.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row layout is inflated only when there is no view to recycle. A reused view
		// already carries its ViewHolder in its tag.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.record_list_item, null);
			holder.List_Time = (TextView) convertView.findViewById(R.id.list_time);
			holder.List_Title = (TextView) convertView.findViewById(R.id.list_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String title = "";
		// Only Examination mode gets the 测验模式 tag. Any other mode falls to the 练习模式 tag.
		if(examPapers.get(position).getMode() == ExamMode.Examination){
			title += "【测验模式】  ";
		}	
		else
		{
			title += "【练习模式】  ";
		}
		title += examPapers.get(position).getName();
		holder.List_Title.setText(title);
		// The time is reformatted on every bind because a recycled view still shows the previous
		// row's time.
		holder.List_Time.setText(StringUtils.dateFormat(examPapers.get(position).getReplyStartTime()));
				
		return convertView;
	}
	
	public final class ViewHolder{
		public TextView List_Title;
		public TextView List_Time;
	}

}
