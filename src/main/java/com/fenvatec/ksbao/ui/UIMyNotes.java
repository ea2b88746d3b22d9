/*
 * Screen for one topic's notes: it shows the user's own note with its comments, lets the user add,
 * edit, delete or reply, and lists everyone's notes with pull-to-load paging. Each server call
 * goes through MyNoteController, which answers an inline Handler; msg.what 1 is treated as
 * success, and -2 and -4 lead to toasts or the error view. Fields such as note, currentPage,
 * noteid and waitDialog are shared and reassigned by several handlers, so a reload started by one
 * action can dismiss the dialog another action showed. onCreate must set up the controller, topic
 * and widgets before initNote and initAction run, since both use them.
 */
package com.fenvatec.ksbao.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.Note;
import com.fenvatec.ksbao.bean.NoteComment;
import com.fenvatec.ksbao.bean.Topic;
import com.fenvatec.ksbao.common.DeviceHelper;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.MyNoteController;
import com.fenvatec.ksbao.ui.adapter.EveryoneNoteListAdapter;
import com.fenvatec.ksbao.ui.adapter.MyAllNoteCommentAdapter;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.widget.pull.PullToRefreshBase;
import com.fenvatec.ksbao.ui.widget.pull.PullToRefreshScrollView;
import com.fenvatec.ksbao.util.StringUtils;

import java.util.List;

/**
 * 我的笔记界面
 * 
 */
public class UIMyNotes extends BaseActivity {

	/**
	 * Package-visible widgets and state let handlers in this package, such as
	 * MyNoteCommentHandler, read and update this screen directly.
	 */
	MyNoteController controller;
	private ImageButton btnShowPopup;
	PopupWindow popupWindow;
	ListView lvReplyContent;
	ScrollView noteBlock;
	View replyBlock;
	Topic topic;
	Note note;
	MyAllNoteCommentAdapter commentAdapter;
	TextView tvTime, tvNoteContent;
	EditText edtNoteContent, edtReply;
	private Button btnAddNote;
	Button btnReply;
	View addNoteBlock;
	private ScrollView svNote;
	private View view;
	RelativeLayout noteEveryone;

	PullToRefreshScrollView pull;
	EveryoneNoteListAdapter everyoneNoteListAdapter;
	ListView lvEveryoneNote;
	View replyFrame;
	ProgressDialog waitDialog;
	/**
	 * Id of the last note in the everyone list, kept as a string; paging compares it to detect a
	 * page with nothing new.
	 */
	String noteid = "";
	/**
	 * Last page of everyone's notes loaded so far; it moves forward only when a page brings new
	 * notes.
	 */
	int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_my_note);
		// The load started from initUI dismisses this dialog in its handler.
		waitDialog = UIHelper.showWaitDialog(this, null);
		controller = getContext().getComponent(MyNoteController.class);
		// The topic extra must be present, because the first load calls topic.getAid() right away.
		topic = (Topic) getIntent().getSerializableExtra("topic");
		initUI();
		initNote();
		initAction();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground reloads page 1, which resets currentPage and replaces the
		// adapter.
		loadEveryoneNotes();
	}

	private void initUI() {
		noteBlock = (ScrollView) findViewById(R.id.noteBlock);
		addNoteBlock = findViewById(R.id.addNoteBlock);
		lvReplyContent = (ListView) findViewById(R.id.lvReplyContent);
		replyBlock = findViewById(R.id.replyBlock);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvNoteContent = (TextView) findViewById(R.id.tvNoteContent);
		edtNoteContent = (EditText) findViewById(R.id.edtNoteContent);
		btnReply = (Button) findViewById(R.id.btnReply);
		edtReply = (EditText) findViewById(R.id.edtReply);
		btnAddNote = (Button) findViewById(R.id.btnAddNote);
		btnAddNote.setOnClickListener(clickListener);
		btnShowPopup = (ImageButton) findViewById(R.id.ib_showPop);
		pull = (PullToRefreshScrollView) findViewById(R.id.sv_note);
		view = LayoutInflater.from(this)
				.inflate(R.layout.pull_everyone_notes, null);
		lvEveryoneNote = (ListView) view.findViewById(R.id.lv_note);
		noteEveryone = (RelativeLayout) findViewById(R.id.noteEveryone);
		initEveryoneNote();
	}

	private void initEveryoneNote() {
		loadEveryoneNotes();
		pull = (PullToRefreshScrollView) findViewById(R.id.sv_note);
		view = LayoutInflater.from(this)
				.inflate(R.layout.pull_everyone_notes, null);
		svNote = pull.getRefreshableView();
		lvEveryoneNote = (ListView) view.findViewById(R.id.lv_note);
		replyFrame = findViewById(R.id.ll_replyFrame);
		svNote.addView(view);
		// Touching the scroll area hides the reply frame; returning false leaves the touch to
		// scrolling.
		svNote.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (replyFrame != null
						&& replyFrame.getVisibility() == View.VISIBLE) {
					replyFrame.setVisibility(View.GONE);
				}
				return false;
			}
		});
		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Asks for the page after currentPage. currentPage is not raised until that page
				// is known to hold new notes, so a failed or empty pull retries the same page.
				controller.getEveryoneNote(topic.getAid(), currentPage + 1,
						new Handler() {

							@Override
							public void handleMessage(Message msg) {
								if (msg.what == 1) {
									List<Note> list = (List<Note>) msg.obj;
									if (!list.isEmpty()) {
										String tempID = list.get(list.size() - 1)
												.getId()
												+ "";
										// If the last id of the fetched page equals the stored
										// last id, the page is treated as a repeat and only a
										// no-more-data toast is shown. For example, with noteid
										// "57" and a page ending in id 57, nothing is appended and
										// currentPage stays put.
										if (noteid.equals(tempID))
											UIHelper.toastMessage(
													UIMyNotes.this.getContext(),
													"没有数据了");
										else {
											everyoneNoteListAdapter.getList()
													.addAll(list);
											everyoneNoteListAdapter
													.notifyDataSetChanged();
											findViewById(R.id.error_logo)
													.setVisibility(View.GONE);
											noteid = tempID;
											currentPage = currentPage + 1;
										}
									}
								} else if (msg.what == -2) {
									UIHelper.toastMessage(
											UIMyNotes.this.getContext(), msg.obj
													.toString());
								}
								// Ends the refresh animation for every outcome, including
								// failures.
								pull.onRefreshComplete();
							}
						});
			}
		});

	}

	/**
	 * Starts paging over. The new adapter replaces any pages appended by earlier pulls.
	 */
	final void loadEveryoneNotes() {
		currentPage = 1;
		controller.getEveryoneNote(topic.getAid(), currentPage, new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					List<Note> list = (List<Note>) msg.obj;
					// Passes the screen's density dpi as the third element of the int array.
					everyoneNoteListAdapter = new EveryoneNoteListAdapter(UIMyNotes.this, list, topic, new int[] { 0, 0, getResources().getDisplayMetrics().densityDpi });
					lvEveryoneNote.setAdapter(everyoneNoteListAdapter);
					// An empty first page shows error_logo in place of the list.
					if (list.isEmpty()) {
						findViewById(R.id.error_logo).setVisibility(
								View.VISIBLE);
						noteEveryone.setVisibility(View.GONE);
					} else {
						findViewById(R.id.error_logo).setVisibility(View.GONE);
						noteEveryone.setVisibility(View.VISIBLE);
						// Stores the last id so the next pull can tell whether it got new data.
						noteid = list.get(list.size() - 1).getId() + "";
					}
				} else if (msg.what == -4) {
					AppException e = (AppException) msg.obj;
					e.makeToast(getContext());

				} else if (msg.what == -2) {
					noteEveryone.setVisibility(View.GONE);
					findViewById(R.id.error_logo).setVisibility(View.VISIBLE);
				}
				// On every branch this dismisses whatever dialog waitDialog holds at that moment,
				// including the one addNote shows, since addNote's success path leaves dismissal
				// to this handler.
				if (waitDialog != null)
					waitDialog.dismiss();
			}
		});
	}

	private void initAction() {
		btnReply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag on btnReply picks the reply target, and its id becomes replyId. A tag
				// that is neither a Note nor a NoteComment makes the click do nothing.
				if (v.getTag() instanceof Note) {// 回复笔记
					Note temp = (Note) v.getTag();
					// The second argument is the topic's aid, which replyNote receives as noteId.
					replyNote(temp.getId(), topic.getAid());
				} else if (v.getTag() instanceof NoteComment) {// 回复评论
					NoteComment temp = (NoteComment) v.getTag();
					replyNote(temp.getId(), topic.getAid());
				}
			}
		});
		btnShowPopup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopWin(v);
			}
		});
		// Touching the note area closes the reply input without consuming the touch.
		noteBlock.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				replyBlock.setVisibility(View.GONE);
				return false;
			}
		});
		lvReplyContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes into the same comment list the adapter was built from, so the
				// tapped row maps to its NoteComment.
				NoteComment temp = note.getCommentList().get(position);
				btnReply.setTag(temp);
				edtReply.requestFocus();
				replyBlock.setVisibility(View.VISIBLE);
			}
		});
	}

	final void initNote() {
		// The result is handled by a MyNoteShowHandler built around this activity.
		controller.getMyNote(topic, new MyNoteShowHandler(this));
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View clicked) {

			switch (clicked.getId()) {
			case R.id.btnAddNote:
				addNote();
				break;
			case R.id.btn_myAllNoteEdit:
				// Reuses the intent this activity was started with, so its extras carry over and
				// "topic" is overwritten with the aid.
				Intent intent = getIntent();
				intent.setClass(UIMyNotes.this, UIDialogNotes.class);
				intent.putExtra("content", note.getContent());
				intent.putExtra("topic", note.getTopic().getAid());
				intent.putExtra("noteID", note.getId() + "");
				startActivity(intent);
				break;
			case R.id.btn_myAllNoteDel: {
				String str = null;
				for (int i = 0; i < note.getCommentList().size(); i++) {
					str += note.getCommentList().get(i).getId() + "";
				}
				// Deletion is offered only while the note has fewer than 10 comments; with 10 or
				// more, the click just closes the popup.
				if (note.getCommentList().size() < 10) {
					deleteNote(note.getId() + "");
				}
			}
				break;
			default:
				break;
			}
			// Closes the popup after any click here, including the add button, which lives outside
			// it.
			if (popupWindow != null)
				popupWindow.dismiss();
		}

	};

	public void showPopWin(View v) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.pop_my_all_note, null);

		((Button) view.findViewById(R.id.btn_myAllNoteEdit))
				.setOnClickListener(clickListener);

		((Button) view.findViewById(R.id.btn_myAllNoteDel))
				.setOnClickListener(clickListener);

		// The popup is 180 by 35 dp. The x offset of minus its width plus 3 puts its right edge 3
		// px past the anchor's left edge, and the y offset of minus the anchor height minus 4
		// lifts it 4 px above the anchor's top.
		popupWindow = new PopupWindow(view, DeviceHelper.dip2px(this, 180),
				DeviceHelper.dip2px(this, 35), true);
		popupWindow.setSplitTouchEnabled(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(v, -popupWindow.getWidth() + 3, -v
				.getHeight() - 4);
	}

	/**
	 * 添加笔记
	 */
	protected void addNote() {
		String content = edtNoteContent.getText().toString();
		// Whether content counts as empty is decided by StringUtils.isEmpty; empty input only
		// shows a toast.
		if (!StringUtils.isEmpty(content)) {
			waitDialog = UIHelper.showWaitDialog(this, null);
			controller.addNote(topic.getAid(), content, new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1: {
						// On success, both the user's note and everyone's notes reload. The dialog
						// stays up until loadEveryoneNotes' handler dismisses it.
						initNote();
						loadEveryoneNotes();
						UIHelper.toastMessage(getContext(), "添加成功");
						break;
					}
					case -2:
						UIHelper.toastMessage(getContext(), msg.obj.toString());
						if (waitDialog != null)
							waitDialog.dismiss();
						break;
					case -4:
						AppException e = (AppException) msg.obj;
						e.makeToast(getContext());
						if (waitDialog != null)
							waitDialog.dismiss();
						break;

					default:
						break;
					}
				}
			});
		} else {
			UIHelper.toastMessage(getContext(), "您输入的笔记内容不能为空");
		}
	}

	/**
	 * Ignores empty content. Otherwise it updates both the note model and its text view, without a
	 * server call.
	 */
	public void updateNote(String content) {
		if (!StringUtils.isEmpty(content)) {
			note.setContent(content);
			tvNoteContent.setText(content);
		}
	}

	/**
	 * Asks for confirmation first, so no request is sent unless the user presses the positive
	 * button.
	 */
	final void deleteNote(final String noteId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.alert_title);
		builder.setMessage("您是否确定删除该笔记 吗？");

		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						controller.delNote(noteId + "", new Handler() {

							@Override
							public void handleMessage(Message msg) {
								switch (msg.what) {
								case 1: {
									// After a successful delete, the note view is swapped for the
									// empty add-note form and the everyone list reloads.
									noteBlock.setVisibility(View.GONE);
									edtNoteContent.setText("");
									addNoteBlock.setVisibility(View.VISIBLE);
									loadEveryoneNotes();
									UIHelper.toastMessage(getContext(),
											msg.obj.toString());
									break;
								}
								case -2:
									UIHelper.toastMessage(getContext(), msg.obj
											.toString());
									break;
								case -4:
									AppException e = (AppException) msg.obj;
									e.makeToast(getContext());
									break;
								default:
									break;
								}
							}
						});
					}
				});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();

	}

	/**
	 * noteId receives the topic's aid from the reply button, and replyId is the id of the note or
	 * comment being answered.
	 */
	final void replyNote(final int replyId, final int noteId) {
		String content = edtReply.getText().toString();

		if (!StringUtils.isEmpty(content)) {
			waitDialog = UIHelper.showWaitDialog(this, null);
			// A constant 0 is sent as the state string "0".
			final int state = 0;
			// The reply id is prefixed to the text: replyId 42 with content "ok" gives
			// "ReplyID:42|ok".
			String content1 = "ReplyID:" + replyId + "|" + content;
			controller.modifyNote(noteId, state + "", content1, new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						// After the reply is saved, the comments are requested again, and the list
						// is rebuilt from note.getCommentList() once that request answers.
						controller.getMyNoteComment(note, new Handler() {

							@Override
							public void handleMessage(Message msg) {
								if (msg.what == 1) {
									if (note.getCommentList().isEmpty())
										lvReplyContent.setVisibility(View.GONE);
									else {
										lvReplyContent
												.setVisibility(View.VISIBLE);
										commentAdapter = new MyAllNoteCommentAdapter(
												UIMyNotes.this, note
														.getCommentList());
										lvReplyContent
												.setAdapter(commentAdapter);
									}
								} else {
									lvReplyContent.setVisibility(View.GONE);
								}
								// The success toast appears even when the comment reload fails,
								// because the save already succeeded.
								UIHelper.toastMessage(getContext(), "回复成功");
								if (waitDialog != null)
									waitDialog.dismiss();
							}
						});
						break;
					case -2:
						UIHelper.toastMessage(getContext(), msg.obj.toString());
						if (waitDialog != null)
							waitDialog.dismiss();
						break;
					case -4:
						AppException e = (AppException) msg.obj;
						e.makeToast(getContext());
						if (waitDialog != null)
							waitDialog.dismiss();
						break;
					default:
						break;
					}
				}
			});

			// The input is cleared and hidden as soon as the request is sent, before any reply
			// arrives.
			edtReply.setText("");
			replyBlock.setVisibility(View.GONE);

		} else {
			UIHelper.toastMessage(getContext(), "您输入的内容不能为空");
		}

		// Runs whether or not the content was empty, toggling the soft keyboard through
		// toggleSoftInput.
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputmanger.isActive())
			inputmanger.toggleSoftInput(
					InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first BACK press closes the reply input if it is open; otherwise it finishes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { // 按下的如果是BACK，同时没有重复
			if (replyBlock.getVisibility() == View.VISIBLE)
				replyBlock.setVisibility(View.GONE);
			else
				finish();
		}
		// Every BACK event is consumed, so repeated presses do nothing instead of reaching the
		// default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
