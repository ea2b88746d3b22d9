/*
 * Lists feedback records from string maps; each row shows the numbered content, a source line and
 * a delete icon. The delete icon asks for confirmation, then passes the record's "eName", its "id"
 * and the handler to FeedbackController.getDelete. The adapter does not remove the row itself.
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
import com.fenvatec.ksbao.controller.FeedbackController;

import java.util.List;
import java.util.Map;

/**
 * 反馈记录表
 */
public class FeedbackrecordAdapter extends BaseAdapter {

	List<Map<String, String>> list;
	Handler handler;
	Context context;
	FeedbackController controller;
	private LayoutInflater inflater;

	public FeedbackrecordAdapter(Context context,
			List<Map<String, String>> list, FeedbackController controller,
			Handler handler) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.controller = controller;
		this.handler = handler;
		this.context = context;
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewFeed holder;
		if (convertView == null) {
			holder = new ViewFeed();
			convertView = this.inflater.inflate(R.layout.item_feedback_record,
					null);
			holder.content = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.imDelete = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.prompt = (TextView) convertView
					.findViewById(R.id.textView2);
			convertView.setTag(holder);
		} else {
			holder = (ViewFeed) convertView.getTag();
		}
		// position+1 is evaluated as an integer before the text is joined, so the first row reads
		// "1、" followed by the "conent" value.
		holder.content.setText(position + 1 + "、" + list.get(position).get("conent"));
		holder
				.prompt.setText("错题出自" + list.get(position).get("cName"));
		// The listener is set again on every bind, so a recycled row captures its current
		// position.
		holder.imDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("您确定要删除吗？");
				// An empty title leaves only the message in the dialog.
				builder.setTitle("");
				builder.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The record is looked up by position when the dialog is
								// confirmed, not when it opens.
								controller.getDelete(list.get(position).get(
										"eName"),
										list.get(position).get("id"), handler);
							}
						});
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});
		return convertView;
	}

	public final class ViewFeed {
		public TextView content;
		public ImageView imDelete;
		public TextView prompt;
	}
}
