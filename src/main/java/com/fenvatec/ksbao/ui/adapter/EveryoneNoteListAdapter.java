/*
 * Binds a list of notes to rows that show the author, the content, the time and a nested list of
 * comments. Each call to getView stamps the adapter's topic on the note, estimates the content
 * height from its length and screen_size[2], and formats the time. Comments load lazily: the first
 * time a note is bound, the adapter asks MyNoteController for its comments and marks the note
 * loaded. When the Handler reply carries comments, notifyDataSetChanged rebinds the row, which
 * then builds a MyAllNoteCommentAdapter and sizes the inner ListView with setListViewHeight.
 */
package com.fenvatec.ksbao.ui.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.bean.Note;
import com.fenvatec.ksbao.bean.Topic;
import com.fenvatec.ksbao.controller.ImageController;
import com.fenvatec.ksbao.controller.MyNoteController;
import com.fenvatec.ksbao.ui.UITestPager;
import com.fenvatec.ksbao.util.StringUtils;

import java.util.Date;
import java.util.List;

public class EveryoneNoteListAdapter extends BaseAdapter {

	private List<Note> noteList;
	private Topic topic;
	private MyNoteController noteController;
	private ImageController imageController;
	private LayoutInflater mInflater;
	private Activity ui;// 当前界面

	/**
	 * Only index 2 is read, and it is compared against 240 and 480, so the array must hold at
	 * least three elements.
	 */
	private int[] screen_size = null;

	public EveryoneNoteListAdapter(Activity ui, List<Note> noteList,
			Topic topic, int[] screen_size) {
		this.mInflater = LayoutInflater.from(ui);
		this.ui = ui;
		this.noteList = noteList;
		this.topic = topic;
		this.noteController = ((AppContext) ui
				.getApplication()).getComponent(MyNoteController.class);
		this.imageController = ((AppContext) ui
				.getApplication()).getComponent(ImageController.class);
		this.screen_size = screen_size;
	}

	public List<Note> getList() {
		return noteList;
	}

	@Override
	public int getCount() {
		return noteList.size();
	}

	@Override
	public Object getItem(int position) {
		return noteList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Scans the whole list, so when several notes share the id the last one wins; with no match,
	 * found stays null and remove(null) is passed to the list. It does not notify observers, so
	 * the caller must call notifyDataSetChanged to redraw.
	 */
	public void remove(int id) {
		Note found = null;
		for (Note note : noteList) {
			if (note.getId() == id) {
				found = note;
			}
		}
		this.noteList.remove(found);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final Note note = noteList.get(position);
		// Every note that is displayed gets this adapter's single topic, whether or not it had one
		// before.
		note.setTopic(topic);

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_note_everyone, null);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);
			viewHolder.lvNote = (ListView) convertView
					.findViewById(R.id.lvNote);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvName.setText(note.getUsername());

		viewHolder.tvContent.setText(note.getContent());
		// 按内容长度和屏幕宽度估算行数
		int line = (note.getContent().length() / 20) + 1;

		// Example: 500 characters gives 500/20+1 = 26 lines; at width 240 that is above 24, so
		// line becomes 26/3*2 = 16 and the height is 16*39+42 = 666 pixels.
		if (screen_size[2] <= 240 && line > 24) {
			line = line / 3 * 2;
		}

		if (screen_size[2] >= 480 && line >= 40) {
			line += 13;
		} else if (screen_size[2] >= 480 && line >= 0 && line < 40) {
			// Example at width 480 or more: 26 lines becomes 26*7/4 = 45, so the height is
			// 45*39+42 = 1797 pixels.
			line = line * 7 / 4;
		}

		if (screen_size[2] >= 480 && note.getContent().length() > 950) {
			line += 13;
		}

		// At width 480 or more this also matches, so content longer than 950 characters gets 13 +
		// 3 extra lines there.
		if (screen_size[2] >= 240 && note.getContent().length() > 950) {
			line += 3;
		}

		viewHolder.tvContent.setHeight(line * 39 + 42);

		// 时间
		String time = StringUtils.friendlyTime(note.getTime());
		// Relative labels from friendlyTime are shown as they are; any other time shows the day of
		// the month large and the month small, with +1 because Date.getMonth counts from zero.
		if (time.contains("天") || time.contains("前") || time.contains("刚刚")) {
			viewHolder.tvTime.setText(time);
		} else {
			Date date = StringUtils.toDate(note.getTime());
			String html = "<big>" + date.getDate() + "</big>" + "</font>"
					+ "  <small><small>" + (date.getMonth() + 1) + "月"
					+ "</small></small>";
			viewHolder.tvTime.setText(Html.fromHtml(html));
		}

		// The loaded flag is set right after the request is sent, so rebinding before the reply
		// does not fire a second request, and the comment list stays hidden until a later bind.
		if (!note.isLoaded()) {
			noteController.getMyNoteComment(note, new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// Only a Note reply with at least one comment triggers a redraw; any other
					// message is ignored.
					if (msg.obj instanceof Note) {
						if (!((Note) msg.obj).getCommentList().isEmpty()) {
							notifyDataSetChanged();
						}
					}
				}
			});
			note.setLoaded(true);
			viewHolder.lvNote.setVisibility(View.GONE);
		} else {
			if (!note.getCommentList().isEmpty()) {
				viewHolder.lvNote.setAdapter(new MyAllNoteCommentAdapter(ui,
						note.getCommentList()));
				viewHolder.lvNote.setVisibility(View.VISIBLE);
				// Runs after setAdapter because it measures the adapter's rows; it sizes the inner
				// list so every comment shows inside the outer row.
				setListViewHeight(viewHolder.lvNote);
			} else {
				viewHolder.lvNote.setVisibility(View.GONE);
			}
		}

		viewHolder.lvNote.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked comment object is stored as the tag of the clicked comment view.
				view.setTag(note.getCommentList().get(position));
			}
		});
		return convertView;
	}

	/**
	 * Holds the views found in an inflated row so that recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView ivHeadPortrait;
		public ImageView ivComment;
		public TextView tvTime;
		public TextView tvContent;
		public ListView lvNote;
		public TextView tvName;
	}

	/**
	 * 设置listview的高度 list加载完成后 调用
	 */
	public void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				// Passing 0 for both specs means UNSPECIFIED, so each row reports its natural
				// size.
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Example: 3 rows of 50 pixels with a 2 pixel divider give 150 + 2*2 = 154 pixels.
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		}
	}
}
