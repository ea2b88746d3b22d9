/*
 * Fills the answer-card grid, one numbered cell per topic, with the cell background showing its
 * state. In Examination mode cells show only answered or unanswered. Otherwise a reply is marked
 * right or wrong by comparing it with the answer. The topic passed as current then gets a
 * different text color on top of its state.
 */
package com.fenvatec.ksbao.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.ExamMode;
import com.fenvatec.ksbao.bean.Topic;

import java.util.List;

public class TestCardListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<Topic> topicList;
	private Context context;
	private Topic current;
	private ExamMode examMode;
	public final class ViewHolder {
		public TextView view;

	}

	public TestCardListAdapter(Context context, List<Topic> topicList,
			Topic current, ExamMode examMode) {
		// Chains to the three-argument constructor, which sets Exercise mode first; the mode given
		// here then replaces that default.
		this(context, topicList, current);
		this.examMode = examMode;
	}

	public TestCardListAdapter(Context context, List<Topic> topicList,
			Topic current) {
		this.context = context;
		this.topicList = topicList;
		this.current = current;
		this.mInflater = LayoutInflater.from(context);
		this.examMode = ExamMode.Exercise;
	}

	public int getCount() {
		return topicList.size();
	}

	public Object getItem(int position) {
		return topicList.get(position);
	}

	public long getItemId(int position) {
		// Row ids are the topic's own position field, not the index in this list.
		return topicList.get(position).getPosition();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.item_test_card, null);
			// The tag is set before holder.view is filled, which works because the same holder
			// object is stored.
			convertView.setTag(holder);
			holder.view = (TextView) convertView.findViewById(R.id.tv_name);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		Topic topic = topicList.get(position);
		// The int is added before the string join, so a topic position of 0 shows "1", not "01".
		holder.view.setText(topic.getPosition() + 1+"");

		if(examMode == ExamMode.Examination){
			// A null reply and an empty reply both count as unanswered.
			if(topic.getReplay() != null && !topic.getReplay().equals("")){
				holder.view.setBackgroundResource(R.drawable.bg_t_card_answered);
				holder.view.setTextColor(context.getResources().getColor(R.color.default_text_white));
			}else{
				holder.view.setBackgroundResource(R.drawable.bg_t_card_unanswer);
				holder.view.setTextColor(Color.parseColor("#666666"));
			}
		} else{
			if (topic.getReplay() != null && !topic.getReplay().equals("")) {

				// Unlike the multiple-choice submit handler, this check is case-sensitive, so "ab"
				// against "AB" shows as wrong.
				if (topic.getReplay().equals(topic.getAnswer())) {
					holder.view
							.setBackgroundResource(R.drawable.bg_t_card_right);
					holder.view
							.setTextColor(context.getResources().getColor(R.color.default_text_white));
				} else {
					holder.view
							.setBackgroundResource(R.drawable.bg_t_card_wrong);
					holder.view
							.setTextColor(context.getResources().getColor(R.color.default_text_white));
				}
			} else {
				holder.view.setBackgroundResource(R.drawable.bg_t_card_unanswer);
				holder.view.setTextColor(Color.parseColor("#666666"));
			}
		}
	
		// The check is by reference, so only the exact Topic object passed in matches, not an
		// equal copy. Only the text color changes; the state background is kept.
		if(topicList.get(position) == current){
			holder.view.setTextColor(context.getResources().getColor(R.color.default_text_deep_gray));
		}
		
		return convertView;
	}
}
