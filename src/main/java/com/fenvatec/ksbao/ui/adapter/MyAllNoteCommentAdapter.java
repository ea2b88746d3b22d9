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

	public MyAllNoteCommentAdapter(Context paramContext,
			List<NoteComment> paramList) {
		this.mInflater = LayoutInflater.from(paramContext);
		this.commentList = paramList;
	}

	public int getCount() {
		return this.commentList.size();
	}

	public Object getItem(int paramInt) {
		return this.commentList.get(paramInt);
	}

	public long getItemId(int paramInt) {
		return paramInt;
	}

	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		ViewHolder localViewHolder;
		if (paramView == null) {
			localViewHolder = new ViewHolder();
			paramView = this.mInflater.inflate(R.layout.item_note_reply, null);
			localViewHolder.tvReply = ((TextView) paramView
					.findViewById(R.id.tv_replyText));
			paramView.setTag(localViewHolder);
		} else {
			localViewHolder = (ViewHolder) paramView.getTag();
		}
		NoteComment localNoteComment = (NoteComment) this.commentList
				.get(paramInt);
		String str = StringUtils.isEmpty(localNoteComment.getReply()) ? "："
				: localNoteComment.getReply() + "：";
		localViewHolder.tvReply.setText(localNoteComment.getUsername() + " 回复 "
				+ str + localNoteComment.getContent());
		return paramView;
	}

	public final class ViewHolder {
		public TextView tvReply;
	}
}
