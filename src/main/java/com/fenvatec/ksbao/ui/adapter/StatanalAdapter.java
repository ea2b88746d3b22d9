/*
 * Shows one item_statistical_analysis row per map, filling chapter title, completion and correct
 * rate from the keys chapterSub, completion and correct. Rows are recycled through the
 * ViewStatanal holder kept in the view tag, and each bind overwrites all three texts.
 */
package com.fenvatec.ksbao.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;

import java.util.List;
import java.util.Map;

public class StatanalAdapter extends BaseAdapter{
	
	private Context context;
	
	private LayoutInflater mInflater;
	/**
	 * Each map is one row; its values are shown as they are, with no formatting here.
	 */
	private List<Map<String,String>> list;
	
	public StatanalAdapter(Context context,List<Map<String,String>> list) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the map's hashCode, which follows its entries. Two maps with equal entries get
		// the same id, and editing a map changes its id.
		return list.get(position).hashCode();
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewStatanal holder;
		if (convertView == null) {
			holder = new ViewStatanal();
			convertView = mInflater.inflate(R.layout.item_statistical_analysis, null);
			convertView.setTag(holder);
			holder.viewtitleView = (TextView) convertView.findViewById(R.id.viewtitle);
			holder.viewprogressView = (TextView) convertView.findViewById(R.id.viewprogress);
			holder.viewaccuracyrateView = (TextView) convertView.findViewById(R.id.viewaccuracyrate);
		} else {
			holder = (ViewStatanal) convertView.getTag();
		}
		// A missing key yields null from get, which is handed to setText unchanged.
		holder.viewtitleView.setText(list.get(position).get("chapterSub"));
		holder.viewprogressView.setText(list.get(position).get("completion"));
		holder.viewaccuracyrateView.setText(list.get(position).get("correct"));
		
		return convertView;
	}
	
	
	/**
	 * 封装ViewStatanal 
	 * */
	 public final class ViewStatanal{
		  public TextView viewtitleView;
		  public TextView viewprogressView;
		  public TextView viewaccuracyrateView;
	  }
	 

}
