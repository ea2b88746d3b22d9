/*
 * Shows a note's replies as single-line texts built from the username, 回复, an optional reply
 * target and the content. Row views are recycled, and the one TextView is cached in a ViewHolder
 * kept as the view tag.
 */
package com.fenvatec.ksbao.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.NoteComment;
import com.fenvatec.ksbao.util.StringUtils;

import java.util.List;

/**
 * 我的全部便签标记回复列表数据适配器
 */
public class MyAllNoteCommentAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<NoteComment> commentList;

	public MyAllNoteCommentAdapter(Context context,
			List<NoteComment> commentList) {
		this.mInflater = LayoutInflater.from(context);
		this.commentList = commentList;
	}

	public int getCount() {
		return this.commentList.size();
	}

	public Object getItem(int position) {
		return this.commentList.get(position);
	}

	public long getItemId(int position) {
		// The item id is just the row position, because comments are not given an id here.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.mInflater.inflate(R.layout.item_note_reply, null);
			holder.tvReply = ((TextView) convertView
					.findViewById(R.id.tv_replyText));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NoteComment comment = this.commentList
				.get(position);
		// If the reply field is empty, only the colon is kept, giving "user 回复 ：content".
		// Otherwise the target comes first, so user A, reply B and content hi give "A 回复 B：hi".
		String reply = StringUtils.isEmpty(comment.getReply()) ? "："
				: comment.getReply() + "：";
		holder.tvReply.setText(comment.getUsername() + " 回复 "
				+ reply + comment.getContent());
		return convertView;
	}

	public final class ViewHolder {
		public TextView tvReply;
	}
}
