/*
 * Lists notices held as string maps, each row showing a serial label and the "noticeTime" value,
 * with the "noticeContent" value indented and the title view hidden. The delete icon on each row
 * opens a confirmation dialog; confirming passes the row's position and the stored Handler to
 * NoticeController.setNotice, while cancelling only closes the dialog. Row views are recycled
 * through a holder kept in the tag.
 */
package com.fenvatec.ksbao.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.controller.NoticeController;
import com.fenvatec.ksbao.util.NumberUtils;

import java.util.List;
import java.util.Map;

public class CopyOfNoticeAdpater extends BaseAdapter {
	/**
	 * Needed by AlertDialog.Builder to show the confirmation dialog.
	 */
	Context context;
	// 布局加载器
	private LayoutInflater mInflater;
	// 数据源
	private List<Map<String, String>> list;
	Handler handler;
	NoticeController controller;

	public CopyOfNoticeAdpater(Context context,
			List<Map<String, String>> listNotice, NoticeController controller,
			Handler handler) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.list = listNotice;
		this.controller = controller;
		this.handler = handler;

	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the map's hashCode, which depends on its entries, so two rows with equal contents
		// get the same id.
		return this.list.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewNotice viewNotice;
		if (convertView == null) {
			viewNotice = new ViewNotice();
			// 根据自定义的Item布局加载布局
			convertView = mInflater.inflate(R.layout.item_notice, null);
			convertView.setTag(viewNotice);
			viewNotice.noticeSerial = (TextView) convertView
					.findViewById(R.id.notice_serial);
			viewNotice.noticeTime = (TextView) convertView
					.findViewById(R.id.notice_time);
			viewNotice.noticeTitle = (TextView) convertView
					.findViewById(R.id.notice_title);
			viewNotice.noticeContent = (TextView) convertView
					.findViewById(R.id.notice_content);
			viewNotice.imageViewDelete = (ImageView) convertView
					.findViewById(R.id.imageView_delete);

		} else {

			viewNotice = (ViewNotice) convertView.getTag();
		}

		// The label is built by NumberUtils.numberArab2CN from the 1-based position, so it follows
		// list order rather than any field of the notice.
		viewNotice.noticeSerial.setText("信息通知"
				+ NumberUtils.numberArab2CN(position + 1));
		viewNotice.noticeTime.setText(list.get(position).get("noticeTime"));
		// The title view is always hidden; no map key fills it.
		viewNotice.noticeTitle.setVisibility(View.GONE);
		viewNotice.noticeContent.setText("    "
				+ list.get(position).get("noticeContent"));

		// A new listener is set each time getView runs, replacing the one bound for the row this
		// view showed before, so a recycled view acts on the position it now shows; position is
		// final so the listener can capture it.
		viewNotice.imageViewDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("您确定要删除吗？");
				builder.setTitle("");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The position captured when this row was bound is what is passed
								// on once the dialog is confirmed.
								controller.setNotice(position, handler);// 删除所对应的View相对应消息
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

				builder.create().show();

			}

		});

		return convertView;
	}

	/** 通知列表 */
	public final class ViewNotice {
		/** 通知内容 */
		public TextView noticeContent;
		/** 删除按钮 */
		public ImageView imageViewDelete;
		/** 通知序号 */
		public TextView noticeSerial;
		/** 通知时间 */
		public TextView noticeTime;

		/**
		 * Found and hidden in getView but never given text.
		 */
		public TextView noticeTitle;
	}
}
