/*
 * Backs an expandable list whose groups are chapters and whose children are exam papers, both
 * taken from one list of NamedList groups and their child lists. Group rows show the chapter name
 * and its question total; child rows show the paper name and either its total or its subname, the
 * subname case with a highlighted title. Both row kinds inflate the same layout and recycle
 * through their own holder in the tag. getChildById searches every group's children for an id.
 */
package com.fenvatec.ksbao.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.Chapter;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.bean.NamedList;

import java.util.List;

public class ChapterExpandListAdapter extends BaseExpandableListAdapter {

	/**
	 * Every entry is cast to Chapter in getGroupId and getGroupView, and every child to ExamPaper,
	 * so entries of other types throw ClassCastException.
	 */
	private List<NamedList> list;

	private LayoutInflater mInflater;

	private Context mContext;

	public ChapterExpandListAdapter(Context context, List<NamedList> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext = context;
	}

	/** 根据ID在各组的子项中查找 */
	public NamedList getChildById(int id) {
		// Linear scan over all groups in order; the first child with a matching id wins, and null
		// means no match. Each group's getChildList must be non-null.
		for (NamedList namedList : list) {
			for (NamedList child : namedList.getChildList()) {
				if (child.getId() == id) {
					return child;
				}
			}
		}
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return this.list.get(groupPosition).getChildList()
				.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		// The child id is the paper's own id rather than its position.
		return ((ExamPaper) this.list.get(groupPosition).getChildList()
				.get(childPosition)).getId();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_chapter_list, null);
			childHolder = new ChildHolder();
			childHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.itemChapterList_tvTitle);
			childHolder.tvOtherInfo = (TextView) convertView
					.findViewById(R.id.itemChapterList_tvOtherInfo);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		ExamPaper paper = (ExamPaper) this.list.get(groupPosition)
				.getChildList().get(childPosition);
		childHolder.tvTitle.setText(paper.getName());
		// With no subname the row reads "共N题" from getTotal, so a total of 20 gives "共20题" with a
		// black title; otherwise the subname is shown and the title gets the fixed highlight
		// color.
		if (paper.getSubname() == null ) {
			childHolder.tvOtherInfo.setText("共" + paper.getTotal() + "题");
			childHolder.tvTitle.setTextColor(Color.BLACK);
		}else{
			childHolder.tvOtherInfo.setText(paper.getSubname());
			childHolder.tvTitle.setTextColor(Color.parseColor("#f39800"));
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		return this.list.get(groupPosition).getChildList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {

		return this.list.get(groupPosition);
	}

	@Override
	public int getGroupCount() {

		return this.list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group id is the chapter's own id rather than its position.
		return ((Chapter) this.list.get(groupPosition)).getId();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		Holder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_chapter_list, null);
			holder = new Holder();

			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.itemChapterList_tvTitle);
			holder.tvOtherInfo = (TextView) convertView
					.findViewById(R.id.itemChapterList_tvOtherInfo);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		NamedList namedList = this.list.get(groupPosition);
		holder.tvTitle.setText(namedList.getName());
		Chapter chapter = (Chapter) namedList;
		// Group rows always show the chapter total, whatever the chapter's subname.
		holder.tvOtherInfo.setText("共" + chapter.getTotal() + "题");

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// false tells the list that ids may change when the data does.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row accepts clicks.
		return true;
	}

	/**
	 * Holder serves group rows and ChildHolder serves child rows; both wrap the same two text
	 * views of item_chapter_list.
	 */
	class Holder {
		TextView tvTitle;
		TextView tvOtherInfo;
	}

	class ChildHolder {
		TextView tvTitle;

		TextView tvOtherInfo;
	}

}
