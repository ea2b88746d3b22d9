/*
 * Shows subject-center entries, each an icon and a name, and can hide some of them. vMap records a
 * hide flag per key, and setHide stores one. reload then rebuilds the list from
 * UIHelper.getSubjectCenterInfo, dropping each item whose getId matches a key flagged true. reset
 * forgets all flags and restores the full list. Each change replaces list rather than editing the
 * old one.
 */
package com.fenvatec.ksbao.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.bean.SubjectCenterInfo;
import com.fenvatec.ksbao.common.UIHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 科目中心图标列表：每项为图标和名称
 */
public class SubjectCenterAdapter extends BaseAdapter {
	
	/**
	 * Keys are compared with SubjectCenterInfo.getId, not with list positions; an entry set to
	 * false is kept but hides nothing.
	 */
	private Map<Integer, Boolean> vMap = new HashMap<Integer, Boolean>();
	private List<SubjectCenterInfo> list;
	private Context context;
	private LayoutInflater mInflater;

	public SubjectCenterAdapter(Context context, List<SubjectCenterInfo> list) {
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(context);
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
		// Position doubles as the item id, so ids shift when hidden items are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_subject_center, null);
			convertView.setTag(holder);
			holder.icon = (TextView) convertView
					.findViewById(R.id.gridview_icon);
			holder.view = (TextView) convertView
					.findViewById(R.id.gridview_name);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.view.setText(list.get(position).getName());
		// The icon is a TextView whose background is set to the item's icon resource.
		holder.icon.setBackgroundResource(list.get(position).getIcon());
		return convertView;
	}
	
	/**
	 * 隐藏
	 */
	public void setHide(int position,boolean hide){
		// setHide(4, true) removes the item whose id is 4. setHide(4, false) brings it back,
		// because reload starts again from the full list.
		vMap.put(position, hide);
		reload();
	}
	
	/**
	 * 重新加载并去除隐藏的图标
	 */
	public void reload(){
		// Starts from a fresh full list each time, so hiding builds up only through vMap, not
		// through earlier removals.
		list = UIHelper.getSubjectCenterInfo(AppContext.getAppContext());
		Iterator<SubjectCenterInfo> iterator = list.iterator();
		while(iterator.hasNext()){
			SubjectCenterInfo item = iterator.next();
			// Checks each key against the current item; break stops after the first match because
			// the iterator allows one removal per item.
			for(int i : vMap.keySet()){
				boolean flag = vMap.get(i);
				if(item.getId() == i && flag == true){
					// Removal goes through the iterator so the loop over list can continue.
					iterator.remove();
					System.out.println("去除图标...."+item.getName());
					break;
				}
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 重置取消全部隐藏
	 */
	public void reset(){
		vMap.clear();
		list = UIHelper.getSubjectCenterInfo(AppContext.getAppContext());
		// Unlike reload's notifyDataSetChanged, this marks the old data as no longer valid for
		// attached views.
		notifyDataSetInvalidated();
		System.out.println("重置图标....");
	}

	public final class ViewHolder {
		public TextView icon;
		public TextView view;
	}

}
