/*
 * Lists notices in item_notice rows, each with a serial label, time, title and body. Rows are
 * recycled through the ViewNotice holder in the view tag, and every bind overwrites all four
 * texts. The serial comes from the row position, not from the notice, so it renumbers when the
 * list changes.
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
import com.fenvatec.ksbao.bean.Notice;
import com.fenvatec.ksbao.util.NumberUtils;

import java.util.List;

/**
 * 信息通知列表
 * */
public class NoticeAdpater extends BaseAdapter{
	
	private LayoutInflater mInflater;
	/**
	 * Read directly on every call; the caller owns it and must notify the adapter after changing
	 * it.
	 */
	private List<Notice> noticeList;
	
	public NoticeAdpater(Context context, List<Notice> noticeList) {
		mInflater = LayoutInflater.from(context);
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
		// The id is the notice's hashCode.
		return noticeList.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewNotice holder;
		if (convertView == null) {
			holder = new ViewNotice();
			convertView = mInflater.inflate(R.layout.item_notice, null);
			convertView.setTag(holder);
			
			holder.noticeSerial = (TextView) convertView.findViewById(R.id.notice_serial);
			holder.noticeTime = (TextView) convertView.findViewById(R.id.notice_time);
			holder.noticeTitle = (TextView) convertView.findViewById(R.id.notice_title);
			holder.noticeContent = (TextView) convertView.findViewById(R.id.notice_content);
			holder.imageViewDelete= (ImageView) convertView.findViewById(R.id.imageView_delete);
			
		} else {
			holder = (ViewNotice) convertView.getTag();
		}
		Notice notice = noticeList.get(position);
		// Position is zero-based, so the first row gets numberArab2CN(1), the second
		// numberArab2CN(2), and so on.
		holder.noticeSerial.setText("信息通知"+ NumberUtils.numberArab2CN(position+1));
		
		holder.noticeTime.setText(notice.getTime());
		holder.noticeTitle.setText(notice.getTitle());
		// Eight leading spaces indent the first line of the body text.
		holder.noticeContent.setText("        "+notice.getContent());
		return convertView;
	
	}
	 
	/**
	 * 封装ViewNotice 
	 * */
	  public final class ViewNotice{
		  public TextView noticeSerial;//第几条
		  public TextView noticeTime;//时间
		  public TextView noticeTitle;//标题
		  public TextView noticeContent;//内容信息
		  public ImageView imageViewDelete;//删除图标
	  }
	


}
