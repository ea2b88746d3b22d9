/*
 * Shows a list of NamedList rows paired by position with a parallel list of info maps. A row with
 * no subname shows its map's "info" value with a black title; a row with a subname shows that
 * subname and tints the title with a fixed color. Only Chapter entries show the next-page arrow.
 */
package com.fenvatec.ksbao.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.Chapter;
import com.fenvatec.ksbao.bean.NamedList;

import java.util.List;
import java.util.Map;

public class ChapterAdapter extends BaseAdapter {

	// 布局加载器
	private LayoutInflater mInflater;

	// 数据源
	private List<NamedList> list;
	
	/**
	 * Read at the same position as list, so it must hold at least as many maps as list has
	 * entries.
	 */
	private List<Map<String, Object>> infoList;

	public ChapterAdapter(Context context, List<NamedList> list, List<Map<String, Object>> infoList) {
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
		this.infoList = infoList;
	}
	
	/**
	 * Swaps the entry list only; infoList stays as it is and no redraw is requested, so the list
	 * shows the new entries only after notifyDataSetChanged.
	 */
	public void namedList(List<NamedList> namedList) {
		this.list = namedList;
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

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// 根据自定义的Item布局加载布局
			convertView = mInflater.inflate(R.layout.item_chapter_list, null);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.itemChapterList_tvTitle);
			holder.tvSubname = (TextView) convertView
					.findViewById(R.id.itemChapterList_tvOtherInfo);
			holder.ivNextPager = (ImageView)convertView.findViewById(R.id.ivNextPager);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvName.setText(list.get(position).getName());
		if (list.get(position) instanceof Chapter) {
			holder.ivNextPager.setVisibility(View.VISIBLE);
		} else {
			holder.ivNextPager.setVisibility(View.GONE);
		}
		
		// A shorter infoList throws IndexOutOfBoundsException here, since it is read at the
		// entry's position.
		Map<String,Object> map = infoList.get(position);
		if (list.get(position).getSubname() == null) {
			// Concatenating with "" turns a missing "info" entry into the text "null" instead of
			// throwing.
			holder.tvSubname.setText(map.get("info") + "");
			// Both branches set the title color, so a recycled row does not carry over the
			// highlight.
			holder.tvName.setTextColor(Color.BLACK);
		} else {
			holder.tvSubname.setText(list.get(position).getSubname());
			holder.tvName.setTextColor(Color.parseColor("#f39800"));
		}
		

		return convertView;
	}

	public final class ViewHolder {
		public TextView tvName;
		public TextView tvSubname;
		public ImageView ivNextPager;
	}

}
