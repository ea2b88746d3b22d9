/*
 * Feeds a list of subject rows, each a map, into a list view and marks the row whose "Value" entry
 * equals the current subject with the checked drawable, and every other row with the unchecked
 * one. Row views are recycled through a ViewHolder kept as the view's tag. setCurrentSubject moves
 * the mark by replacing the compared value and asking the list to redraw.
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

public class ActivateSubjectAdapter extends BaseAdapter {

	private Context mContext;
	
	private String currentSubject;
	
	private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局

	/* 导入一个数据源 */
	private List<Map<String, Object>> mData;
	
	/** 构造函数 */
	public ActivateSubjectAdapter(Context context,
			List<Map<String, Object>> data, String currentSubject) {
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
		this.mContext = context;
		this.currentSubject = currentSubject;
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/*
		 * 用于if记录，如果第一次加载的时候则调用if内的方法，如果之前加载过就会把LinearLayout中的各个控件缓存到 convertView
		 * 中，减少了 再一次渲染布局
		 */
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			/* 导入布局并赋值给convertview */
			convertView = mInflater.inflate(R.layout.item_menu_subject, null);
			/* 减少了findViewById的次数 */
			/* 得到各个控件的对象 */
			holder.tvSubject = (TextView) convertView
					.findViewById(R.id.itemSubjectList_tvSubject);

			holder.tvTime = (TextView) convertView
					.findViewById(R.id.itemSubjectList_tvTime);
			holder.ivRadio = (ImageView)convertView.findViewById(R.id.itemSubjectList_ivRadio);
			/* 绑定到convertview */
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/* 设置TextView显示的内容 */
		holder.tvSubject.setText(mData.get(position).get("Subject").toString());
		// Each row map must hold non-null "Subject", "Time" and "Value" entries, since toString is
		// called on every one; a missing key throws NullPointerException.
		holder.tvTime.setText("有效期至："+mData.get(position).get("Time").toString());
		// The row's value goes through String.equals, so a null currentSubject marks no row; both
		// branches set a background so a recycled view never keeps the mark of the row it showed
		// before.
		if(mData.get(position).get("Value").toString().equals(currentSubject)){
			holder.ivRadio.setBackgroundResource(R.drawable.subject_check);
		}else{
			holder.ivRadio.setBackgroundResource(R.drawable.subject_uncheck);
		}
		return convertView;
	}

	/**设置当前的科目*/
	public void setCurrentSubject(String currentSubject) {
		// Only the compared value changes; notifyDataSetChanged makes the list call getView again
		// so every radio background is recomputed.
		this.currentSubject = currentSubject;
		this.notifyDataSetChanged();
	}
	
	
	/**
	 * Holds the three child views found once per inflated row, so a recycled row skips
	 * findViewById.
	 */
	public final class ViewHolder {

		public TextView tvSubject;
		public TextView tvTime;
		public ImageView ivRadio; 
	}

}
