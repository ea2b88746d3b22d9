/*
 * Expandable list adapter over a NamedList tree: groups are the list entries and children are each
 * entry's getChildList. Every row is a new TextView from getTextView, and both group and child
 * items are cast to ExamGuide. topLevel raises group text to 20, but an isOne guide falls back to
 * 17. ExamGuideFourAdapter uses it with topLevel false to render one nested subtree.
 */
package com.fenvatec.ksbao.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fenvatec.ksbao.bean.ExamGuide;
import com.fenvatec.ksbao.bean.NamedList;

import java.util.List;

/**
 * 考试指南页面 一级 二级三级
 */
public class ExamGuideAdapter extends BaseExpandableListAdapter {
	private List<NamedList> list;
	private Context mContext;
	/**
	 * When true, group rows use 20-size text unless the guide isOne.
	 */
	private boolean topLevel;

	public ExamGuideAdapter(Context mContext, List<NamedList> list,
			boolean topLevel) {
		super();
		this.list = list;
		this.mContext = mContext;
		this.topLevel = topLevel;
	}

	public Object getChild(int groupPosition, int childPosition) {

		return list.get(groupPosition).getChildList().get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	/**
	 * Builds a row with a fixed height of 90 raw pixels, size 17 black text and vertical
	 * centering; callers then override the padding.
	 */
	public static TextView getTextView(Context context) {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 90);
		TextView textView = new TextView(context);
		textView.setLayoutParams(lp);
		textView.setTextSize(17);
		textView.setTextColor(Color.BLACK);
		textView.setPadding(10, 5, 0, 5);
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		return textView;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// convertView is ignored, so each bind inflates nothing but creates a new TextView.
		TextView textView = getTextView(mContext);
		ExamGuide guide = (ExamGuide) list.get(groupPosition).getChildList()
				.get(childPosition);
		textView.setTextColor(Color.BLACK);
		textView.setText(guide.getName());
		// Replaces the default padding: children are indented 55dp, deeper than the 40dp used for
		// groups.
		textView.setPadding(dipToPixels(mContext, 55), 0, 0, 0);
		return textView;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TextView textView = getTextView(mContext);
		ExamGuide guide = (ExamGuide) list.get(groupPosition);
		textView.setText(guide.getName());
		if (topLevel) {
			textView.setTextSize(20);
		}
		textView.setPadding(dipToPixels(mContext, 40), 0, 0, 0); // 左边的距离
		textView.setTextColor(Color.BLACK);
		// Checked after topLevel, so isOne overrides the size 20.
		if (guide.isOne()) {
			textView.setTextSize(17);
		}
		return textView;
	}

	/**
	 * dip 转成 像素
	 * 
	 * @param context
	 * @param dipValue
	 *            dp
	 * @return 像素值
	 */
	private int dipToPixels(Context context, int dipValue) {
		// Example: at density 2.0, 40dp gives 80.0, cast to 80 pixels; a fractional result is
		// truncated.
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dipValue,
				context.getResources().getDisplayMetrics());
	}

	public int getChildrenCount(int groupPosition) {

		return list.get(groupPosition).getChildList().size();
	}

	public Object getGroup(int groupPosition) {

		return list.get(groupPosition); // 取得组的内容
	}

	public int getGroupCount() {

		return list.size(); // 组的个数
	}

	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	/**
	 * Ids are positions, so they change when the list changes.
	 */
	public boolean hasStableIds() {

		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

}
