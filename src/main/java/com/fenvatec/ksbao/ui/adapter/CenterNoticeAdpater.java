/*
 * Lists notices with each one's content and a serial label built from its 1-based position,
 * reusing row views through a holder kept in the tag.
 */
package com.fenvatec.ksbao.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.Notice;

import java.util.List;

public class CenterNoticeAdpater extends BaseAdapter {


	// 布局加载器
	private LayoutInflater mInflater;
	// 数据源
	private List<Notice> noticeList;

	
	public CenterNoticeAdpater(Context context, List<Notice> noticeList) {
		this.mInflater = LayoutInflater.from(context);
		this.noticeList = noticeList;
	}

	@Override
	public int getCount() {
		return noticeList.size();
	}

	@Override
	public Object getItem(int position) {
		return noticeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the Notice's hashCode, so two notices that hash alike share an id.
		return noticeList.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewNotice viewNotice;
		if (convertView == null) {
			viewNotice = new ViewNotice();
			// 根据自定义的Item布局加载布局
			convertView = mInflater.inflate(R.layout.item_center_notice, null);

			// The tag is set before the holder's fields are filled; this works because the tag
			// holds the same holder object that is filled next.
			convertView.setTag(viewNotice);
			viewNotice.noticeContent = (TextView) convertView
					.findViewById(R.id.notice_content);
			viewNotice.noticeSerial = (TextView) convertView
					.findViewById(R.id.notice_serial);
		} else {

			viewNotice = (ViewNotice) convertView.getTag();
		}

		Notice notice = noticeList.get(position);
		viewNotice.noticeContent.setText(notice.getContent());
		// The serial follows list order, not any field of the notice: position 0 shows "通知1",
		// position 4 shows "通知5".
		viewNotice.noticeSerial.setText("通知" + (position + 1));
		return convertView;
	}

	/** 通知列表 */
	public final class ViewNotice {
		/** 通知内容 */
		public TextView noticeContent;
		/** 通知序号 */
		public TextView noticeSerial;
	}

}
