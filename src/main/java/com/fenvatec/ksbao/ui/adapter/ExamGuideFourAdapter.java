/*
 * Expandable list adapter for the second guide level. Groups are text rows; a child that has its
 * own children is shown as a nested ExpandableListView that uses ExamGuideAdapter over that single
 * child, and a leaf child is shown as an indented TextView. Tapping a grandchild opens
 * UIExamGuideFour with the grandchild's children when it has any, and otherwise opens
 * UIExamGuideContent with only the title. The nested view has a fixed height, so its expand and
 * collapse listeners resize it by hand.
 */
package com.fenvatec.ksbao.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenvatec.ksbao.bean.ExamGuide;
import com.fenvatec.ksbao.bean.NamedList;
import com.fenvatec.ksbao.ui.UIExamGuideContent;
import com.fenvatec.ksbao.ui.UIExamGuideFour;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 考试指南页面 第二级界面
 */
public class ExamGuideFourAdapter extends BaseExpandableListAdapter {
	private List<NamedList> list;
	/**
	 * Also used to start activities from the nested click listener.
	 */
	Context mContext;

	public ExamGuideFourAdapter(Context mContext, List<NamedList> list) {
		super();
		this.list = list;
		this.mContext = mContext;
	}

	public Object getChild(int groupPosition, int childPosition) {

		return list.get(groupPosition).getChildList().get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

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

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = null;
		// 判断是否有子节点
		if (list.get(groupPosition).getChildList().get(childPosition)
				.getChildList().size() > 0) {
			// The nested adapter gets a list holding only this child, so its only group is index
			// 0; the click listener therefore ignores groupIndex and reads testDataTemp directly.
			List<NamedList> listTemp = new ArrayList<NamedList>();
			final NamedList testDataTemp = list.get(groupPosition)
					.getChildList().get(childPosition);
			listTemp.add(testDataTemp);
			final ExpandableListView expandableListView = getExpandableListView();
			expandableListView.setGroupIndicator(null);// 隐藏一级列表项的箭头
			expandableListView.setPadding(dipToPixels(mContext, 25), 0, 0, 0);
			// 嵌套生成二级列表
			expandableListView.setAdapter(new ExamGuideAdapter(mContext,
					listTemp, false));
			// 再次嵌套生成三级列表点击事件
			expandableListView
					.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
						@Override
						public boolean onChildClick(ExpandableListView parentView,
								View childView, int groupIndex, int childIndex, long id) {
							List<NamedList> testDataT = testDataTemp
									.getChildList().get(childIndex).getChildList();
							String title = testDataTemp.getChildList()
									.get(childIndex).getName();
							if (testDataT.size() > 0) {
								Intent intent = new Intent(mContext,
										UIExamGuideFour.class);
								// The list is cast to Serializable for the extra, so the concrete
								// list must be serializable or the cast throws ClassCastException.
								intent.putExtra("list", (Serializable) testDataT);
								intent.putExtra("title", title);
								mContext.startActivity(intent);
							} else {
								Intent intent = new Intent(mContext,
										UIExamGuideContent.class);
								intent.putExtra("title", title);
								mContext.startActivity(intent);
							}
							// Returning false leaves the click unconsumed.
							return false;
						}
					});
			// 二级列表父类点击开启事件
			expandableListView
					.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
						// Recomputed on every expand, so it always matches the current number of
						// children.
						private int height = 0;

						@Override
						public void onGroupExpand(int groupPosition) {
							// Example: 3 grandchildren give (3+1)*90+30 = 390 pixels, that is, the
							// 90 pixel group row and three 90 pixel rows from getTextView plus 30.
							height = (testDataTemp.getChildList().size() + 1)
									* 90 + 30;
							AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
									AbsListView.LayoutParams.MATCH_PARENT,
									height);
							expandableListView.setLayoutParams(lp);
						}
					});
			// 二级列表父类点击关闭事件
			expandableListView
					.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
						@Override
						public void onGroupCollapse(int groupPosition) {
							// Shrinks back to the 90 pixel group row alone.
							AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
									AbsListView.LayoutParams.MATCH_PARENT, 90);
							expandableListView.setLayoutParams(lp);
						}
					});
			view = expandableListView;

		} else {
			TextView textView = getTextView(mContext);
			ExamGuide guide = (ExamGuide) list.get(groupPosition)
					.getChildList().get(childPosition);
			textView.setTextColor(Color.BLACK);
			textView.setText(guide.getName());
			textView.setPadding(dipToPixels(mContext, 55), 0, 0, 0);
			view = textView;
		}
		return view;
	}

	// 生成二级列表
	public ExpandableListView getExpandableListView() {
		// Starts at 90 pixels, the collapsed size, so only the nested group row shows.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 90);
		ExpandableListView listView = new ExpandableListView(mContext);
		listView.setLayoutParams(lp);
		return listView;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TextView textView = getTextView(mContext);
		ExamGuide guide = (ExamGuide) list.get(groupPosition);
		textView.setText(guide.getName());
		// Always size 20 here, then isOne resets it to 17.
		textView.setTextSize(20);
		textView.setPadding(dipToPixels(mContext, 40), 0, 0, 0); // 左边的距离
		textView.setTextColor(Color.BLACK);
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
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources()
						.getDisplayMetrics());
	}

	/**
	 * Expands the given group on the passed view; it does not read or change this adapter's list.
	 */
	public void clickEvent(ExpandableListView expandableListView,
			int groupPosition) {
		expandableListView.expandGroup(groupPosition);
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

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
