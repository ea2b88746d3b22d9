/*
 * List adapter over maps: each row shows the "title" value as text and shows the next-page arrow
 * only when "haveNext" is true. Rows are reused through a ViewHolder kept in the view's tag.
 */
package com.fenvatec.ksbao.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;

import java.util.List;
import java.util.Map;

/**
 * 考试指南
 * 主界面
 *
 */
public class ExamGuideLVAdapter extends BaseAdapter {

	private List<Map<String, Object>> eGlist;
	private LayoutInflater mInflater;

	public ExamGuideLVAdapter(Context context,List<Map<String, Object>> eGlist) {
		mInflater = LayoutInflater.from(context);
		this.eGlist = eGlist;
	}

	@Override
	public int getCount() {
		return eGlist.size();
	}

	@Override
	public Object getItem(int position) {
		return eGlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_exam_guide_four, null);
			// The tag is set before the holder is filled, which works because it is the same
			// holder object.
			convertView.setTag(holder);
			holder.tvContent = (TextView) convertView.findViewById(R.id.textView1);
			holder.ivNextPager = (ImageView) convertView.findViewById(R.id.ivNextPager);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Concatenating with "" turns the value into text, so a missing key shows as "null".
		holder.tvContent.setText(eGlist.get(position).get("title")+"");
		// "haveNext" must hold a Boolean: a missing value fails on unboxing with
		// NullPointerException, and any other type fails with ClassCastException.
		if ((Boolean) (eGlist.get(position).get("haveNext"))) {
			holder.ivNextPager.setVisibility(View.VISIBLE);
		} else {
			holder.ivNextPager.setVisibility(View.GONE);
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView tvContent;
		public ImageView ivNextPager;
	}

}
