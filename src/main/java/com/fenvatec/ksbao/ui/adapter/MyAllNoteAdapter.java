/*
 * Backs the UIMyAllNote screen. Each row shows one Note: where it came from, its text and time,
 * the matching topic's title and answer from examPaper, and a nested list of replies. Replies load
 * lazily. The first bind of a note asks MyNoteController for its comments and marks the note
 * loaded. When the handler gets back a Note that has comments, it calls notifyDataSetChanged, and
 * the next bind attaches a MyAllNoteCommentAdapter. Clicks are passed to the activity (popup,
 * reply frame, open topic, delete) or open UIDialogNotes for editing. remove leaves the refresh to
 * the caller, while updateNote refreshes itself.
 */
package com.fenvatec.ksbao.ui.adapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.bean.Note;
import com.fenvatec.ksbao.bean.Topic;
import com.fenvatec.ksbao.common.ExamHelper;
import com.fenvatec.ksbao.controller.MyNoteController;
import com.fenvatec.ksbao.ui.UIDialogNotes;
import com.fenvatec.ksbao.ui.UIMyAllNote;
import com.fenvatec.ksbao.util.StringUtils;

import java.util.Date;
import java.util.List;

/**
 * 我的全部标记列表数据适配器
 */
public class MyAllNoteAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * 我的全部便签数据
	 */
	private List<Note> noteList;
	/**
	 * 题目数据
	 */
	private ExamPaper examPaper;
	/**
	 * 便签标记操作控制器
	 */
	private MyNoteController noteController;

	UIMyAllNote ui;

	public MyAllNoteAdapter(UIMyAllNote ui,
			List<Note> noteList, ExamPaper examPaper) {
		this.ui = ui;
		this.mInflater = LayoutInflater.from(ui);
		this.noteList = noteList;
		// The note controller is looked up by class from the application object, so ui must be
		// running under AppContext.
		this.noteController = ((AppContext) ui
				.getApplication()).getComponent(MyNoteController.class);
		this.examPaper = examPaper;
	}

	public List<Note> getList() {
		return this.noteList;
	}

	public int getCount() {
		return this.noteList.size();
	}

	public Object getItem(int position) {
		return this.noteList.get(position);
	}

	public long getItemId(int position) {
		return this.noteList.get(position).getId();
	}

	/**
	 * 根据便签id删除便签
	 * @param id 便签id
	 */
	public void remove(int id) {
		// The loop does not stop at a match, so the last note with this id is removed. If no note
		// matches, found stays null and null is passed to remove.
		Note found = null;
		for (Note n : this.noteList) {
			if (n.getId() == id)
				found = n;
		}
		this.noteList.remove(found);
	}
	/**
	 * 根据便签数据位置，获取试题列表中对应的试题数据位置
	 * @param position 便签数据位置
	 * @return 试题位置
	 */
	private int getTopicPosition(int position) {
		// Links a note to a topic by comparing aid values and returns the first matching index.
		// For example, a note whose aid equals the aid of the topic at index 3 gives 3. If nothing
		// matches it returns 0, so the row then shows the first topic's title and answer.
		for (int i = 0; i < this.examPaper.getTopicList().size(); i++) {
			if (this.noteList.get(position).getAid() == this.examPaper.getTopicList()
					.get(i).getAid())
				return i;
		}
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final Note localNote = this.noteList.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder  = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_my_all_note, null);
			viewHolder.noteBlock = convertView.findViewById(R.id.noteBlock);
			viewHolder.tvTopicTitle = ((TextView) convertView
					.findViewById(R.id.tvTopicTitle));
			viewHolder.tvNote = ((TextView) convertView.findViewById(R.id.tvNote));
			viewHolder.tvTime = ((TextView) convertView.findViewById(R.id.tvTime));
			viewHolder.tvTime2 = ((TextView) convertView
					.findViewById(R.id.tvTime2));
			viewHolder.tvTitle = ((TextView) convertView
					.findViewById(R.id.itemAllMyNote_tvTitle));
			viewHolder.tvAnswer = ((TextView) convertView
					.findViewById(R.id.itemAllMyNote_tvAnswer));
			viewHolder.ibShowPop = ((ImageButton) convertView
					.findViewById(R.id.ib_showPop));
			viewHolder.lvReply = ((ListView) convertView
					.findViewById(R.id.lv_note_reply));
			viewHolder.btnNoteDel = ((Button) convertView.findViewById(R.id.btnMyAllNoteDel));
			viewHolder.btnNoteEdit = ((Button) convertView.findViewById(R.id.btnMyAllNoteEdit));
			convertView.setTag(viewHolder);
		}
		else
			viewHolder = (ViewHolder) convertView.getTag();
		// The button's tag carries this row's note, and showPopWin receives this same view.
		viewHolder.ibShowPop.setTag(localNote);

		// Listeners are set again on every bind because a recycled view would otherwise keep
		// listeners that capture the previous row's note.
		viewHolder.ibShowPop.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				MyAllNoteAdapter.this.ui.showPopWin(v);
			}
		});
		viewHolder.tvTopicTitle.setText(localNote.getFrom());
		viewHolder.tvNote.setText(localNote.getContent());
		String time = StringUtils.friendlyTime(localNote.getTime());
		// If friendlyTime gives no relative wording (天, 前 or 刚刚), the time is shown as month and
		// day instead. getMonth starts at 0, so a March date gives 2, and adding 1 shows 3月.
		if ((!time.contains("天")) && (!time.contains("前")) && (!time.contains("刚刚"))) {
			Date date = StringUtils.toDate(localNote.getTime());
			time = date.getMonth() + 1 + "月" + date.getDate() + "日";
		}
		viewHolder.tvTime.setText(Html.fromHtml(time));
		viewHolder.tvTime2.setText(Html.fromHtml(time));
		// getTopicPosition is computed twice per bind, and each call scans the whole topic list.
		viewHolder.tvTitle.setText(getTitle(this.examPaper.getTopicList().get(getTopicPosition(position))));
		viewHolder.tvAnswer.setText("答案："
				+ getAnswer(this.examPaper.getTopicList().get(
						getTopicPosition(position))));

		ExamHelper.setImageText(this.ui, viewHolder.tvTitle, false);
		ExamHelper.setImageText(this.ui, viewHolder.tvAnswer, false);
		
		//只在该便签下加载了标记信息的情况下才设置数据适配器
		if (!localNote.isLoaded()) {
			//如果没加载过则访问后台加载便签标记回复信息
			this.noteController.getMyNoteComment(localNote, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// The handler acts only when msg.obj is a Note, and it refreshes only if that
					// note has comments. An empty result leaves the row hidden.
					if((msg.obj instanceof Note))
					{
						Note note = (Note) msg.obj;
						if(!note.getCommentList().isEmpty())
						{//刷新列表
							notifyDataSetChanged();
						}
					}
				}
			});
			// The note is marked loaded as soon as the request is sent, before any reply arrives,
			// so later binds do not request again. This bind keeps the reply list hidden until the
			// refresh.
			localNote.setLoaded(true);
			viewHolder.lvReply.setVisibility(View.GONE);
		//如果加载过了且有标记回复信息，则显示标记回复信息Holder，显示回复数据
		} else if (!localNote.getCommentList().isEmpty()) {
			// A new comment adapter is built on every bind of a loaded note that has comments.
			viewHolder.lvReply.setAdapter(new MyAllNoteCommentAdapter(
					ui, localNote.getCommentList()));
			viewHolder.lvReply.setVisibility(View.VISIBLE);
		//加载过了但没有回复信息则隐藏标记回复信息View
		} else {
			viewHolder.lvReply.setVisibility(View.GONE);
		}
		viewHolder.lvReply
				.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(
							AdapterView<?> parent,
							View view, int position,
							long id) {
						// Here position is the index of the reply, not the note. The clicked reply
						// is put in the view's tag for showReplyFrame to read.
						view.setTag(localNote
								.getCommentList().get(position));
						MyAllNoteAdapter.this.ui.showReplyFrame(view);
					}
				});

		viewHolder.noteBlock.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				MyAllNoteAdapter.this.ui.toExamPaper(localNote
						.getTopic());
			}
		});
		viewHolder.btnNoteDel.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
                MyAllNoteAdapter.this.ui.deleteNote(localNote.getId());
			}
			
		});
		
		viewHolder.btnNoteEdit.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				// The activity's own launch Intent is retargeted to UIDialogNotes, so any extras
				// it already carries go along with content, the topic aid and noteID, which is
				// passed as a String.
				Intent intent = MyAllNoteAdapter.this.ui.getIntent();
				intent.setClass(MyAllNoteAdapter.this.ui,
						UIDialogNotes.class);
				intent.putExtra("content", localNote.getContent());
				intent.putExtra("topic", localNote.getTopic()
						.getAid());
				intent.putExtra("noteID", localNote.getId() + "");
				MyAllNoteAdapter.this.ui.startActivity(intent);
			}
			
		});
		
		return convertView;
	}

	/**
	 * 修改勒便签id
	 * @param oldId 原id
	 * @param newId 现id
	 * @param content 便签内容
	 */
	public void updateNote(int oldId, int newId,
			String content) {
		// Every note with oldId gets the new content and id, and then the list is redrawn.
		for (Note note : this.noteList) {
			if (note.getId() == oldId) {
				note.setContent(content);
				note.setId(newId);
			}
		}
		notifyDataSetChanged();
	}
	/**
	 * 如果是A3的话，需要把前面题目的描述加到这里来
	 * @param topic 试题数据
	 * @return 便签对应的试题题目
	 */
	private String getTitle(Topic topic) {
		// For A3TEST topics the front title is put before the topic's own title.
		if (topic.getType().equals("A3TEST"))
			return topic.getFrontTitle() + topic.getTitle();
		return topic.getTitle();
	}
	/**
	 * 获取该便签标记的题目答案
	 * @param topic 试题对象
	 * @return 便签标记的试题答案
	 */
	private String getAnswer(Topic topic) {
		// For multiple-answer types, each answer character is mapped to its choice text. ATEST and
		// PDTEST use the whole answer as a single key. Any other type shows the raw answer.
		if ((topic.getType().equals("XTEST"))
				|| (topic.getType().equals("A3TEST"))
				|| (topic.getType().equals("BTEST")))
			return getXTestAnswer(topic.getAnswer(), topic);
		if ((topic.getType().equals("ATEST"))
				|| (topic.getType().equals("PDTEST")))
			return topic.getChoiseItems().get(
					topic.getAnswer());
		return topic.getAnswer();
	}

	private String getXTestAnswer(String options, Topic topic) {
		// Each character becomes a key into the choice items and is followed by a comma. For
		// example, "AC" gives the text of A, a comma, the text of C and a final comma.
		char[] optionChars = options.toCharArray();
		String answer = "";
		for (int i = 0; i < optionChars.length; i++) {
			String option = String.valueOf(optionChars[i]);
			answer += topic.getChoiseItems().get(option) + ",";
		}
		return answer;
	}

	public final class ViewHolder {
		public TextView tvNote; // 笔记
		public TextView tvTime; // 时间
		public TextView tvTime2;
		public TextView tvTitle; // 头 xxx x题
		public TextView tvTopicTitle; // xxx的题目
		public ImageButton ibShowPop; // 展开按钮
		public TextView tvAnswer; // 答案
		public ListView lvReply;
		public Button btnNoteDel;
		public Button btnNoteEdit;
		public View noteBlock;
	}
}
