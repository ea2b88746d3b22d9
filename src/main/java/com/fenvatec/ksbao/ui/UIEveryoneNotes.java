/*
 * Shows the notes everyone has posted on a topic passed in the intent, and lets the user reply to
 * a note or to one of its comments. Pages come from MyNoteController through Handlers. The first
 * page builds the list adapter, and each pull-to-refresh appends the next page inside the pull
 * scroll view. showReplyFrame copies the tapped view's tag onto the reply button, so a later
 * button click knows which note or comment is the target. noteid holds the last loaded note's id,
 * and onRefresh uses it to tell that a requested page brought nothing new.
 */
package com.fenvatec.ksbao.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.Note;
import com.fenvatec.ksbao.bean.NoteComment;
import com.fenvatec.ksbao.bean.Topic;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.MyNoteController;
import com.fenvatec.ksbao.ui.adapter.EveryoneNoteListAdapter;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.widget.pull.PullToRefreshBase;
import com.fenvatec.ksbao.ui.widget.pull.PullToRefreshScrollView;
import com.fenvatec.ksbao.util.StringUtils;

import java.util.List;

/**
 * 回答页面
 */
public class UIEveryoneNotes extends BaseActivity {
	private ScrollView svNote;
	private ListView lvEveryoneNote;
	EveryoneNoteListAdapter everyoneNoteListAdapter;
	MyNoteController controller;
	private Button btnReply;
	View replyFrame;
	private EditText edReplyContent;
	/**
	 * Page of the last loaded list; it is raised only when a next page adds new notes.
	 */
	int currentPage = 1;
	/**
	 * Id, as text, of the last note in the most recently accepted page; an equal id on a new page
	 * means no more data.
	 */
	String noteid = "";
	private View view;
	Topic topic;
	PullToRefreshScrollView pull;
	ProgressDialog waitDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_everyone_notes);
		// The dialog is dismissed in initData's handler whatever result code arrives.
		waitDialog = UIHelper.showWaitDialog(this, null);
		controller = getContext().getComponent(
				MyNoteController.class);
		// Every list request uses this topic's aid, so the extra must be present.
		topic = (Topic) getIntent().getSerializableExtra("topic");
		initUI();
		initData();
	}

	/**
	 * Forwards to showReplyFrame; v must carry a Note or NoteComment tag, or the reply button will
	 * do nothing.
	 */
	public void showPopWin(View v) {
		showReplyFrame(v);
	}

	// 返回到前一个页面
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back without repeat first closes an open reply frame, and only otherwise finishes;
		// returning true consumes every key, including non-Back ones.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (replyFrame.getVisibility() == View.VISIBLE) {
				replyFrame.setVisibility(View.GONE);
			} else {
				finish();
			}
		}
		return true;
	}

	private void initUI() {
		pull = (PullToRefreshScrollView) findViewById(R.id.sv_note);
		// The list layout is inflated without a parent and is later added as the pull view's
		// scroll content.
		view = LayoutInflater.from(this).inflate(R.layout.pull_everyone_notes,
				null);
		svNote = pull.getRefreshableView();
		lvEveryoneNote = (ListView) view.findViewById(R.id.lv_note);
		btnReply = (Button) findViewById(R.id.btn_reply);
		replyFrame = findViewById(R.id.ll_replyFrame);
		edReplyContent = (EditText) findViewById(R.id.et_replyContent);
		btnReply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A Note tag replies under the note's own id; a NoteComment tag replies under the
				// comment's id but uses its parent note and that note's topic aid.
				if (v.getTag() instanceof Note) {

					Note note = (Note) v.getTag();
					replyNote(note, note.getId(), note.getTopic().getAid());
				} else if (v.getTag() instanceof NoteComment) {
					NoteComment note = (NoteComment) v.getTag();
					replyNote(note.getNote(), note.getId(), note.getNote()
							.getTopic().getAid());
				}
			}
		});
		svNote.addView(view);
		// Any touch on the list hides the reply frame; returning false lets the scroll view still
		// handle the gesture.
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
				// If the first page never loaded, a pull retries page currentPage (still 1)
				// instead of paging forward.
				if (everyoneNoteListAdapter == null) {// 第一页没有加载成功：重新加载第一页
					pull.onRefreshComplete();
					initData();
					return;
				}
				// Example: after the first load currentPage is 1, so page 2 is asked for; if it
				// adds notes, currentPage becomes 2.
				controller.getEveryoneNote(topic.getAid(), currentPage + 1,
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if (msg.what == 1) {
									List<Note> notelist = (List<Note>) msg.obj;
									if (!notelist.isEmpty()) {
										String thenoteid = new StringBuilder(
												String.valueOf(notelist.get(
														notelist.size() - 1)
														.getId())).toString();
										// A page ending in the same id as the last accepted one
										// counts as a repeat and only shows a toast; an empty page
										// changes nothing and shows no toast.
										if (noteid.equals(thenoteid)) {
											UIHelper.toastMessage(getContext(),
													"没有数据了");
										} else {
											everyoneNoteListAdapter.getList()
													.addAll(notelist);
											everyoneNoteListAdapter
													.notifyDataSetChanged();
											findViewById(
													R.id.error_logo)
													.setVisibility(View.GONE);
											noteid = thenoteid;
											currentPage++;
										}
									}
								} else if (msg.what == -2) {
									UIHelper.toastMessage(getContext(),
											msg.obj.toString());
								}
								// The refresh indicator is stopped for every result code.
								pull.onRefreshComplete();
							}
						});

			}
		});

	}

	/**
	 * Sends the typed text as a reply through modifyNote under the topic aid, then on success
	 * reloads the note's comments and refreshes the list if there are any. The keyboard toggle at
	 * the end runs whether or not text was sent.
	 */
	final void replyNote(final Note note, int id, int aid) {
		String replyContent = edReplyContent.getText().toString();
		if (!StringUtils.isEmpty(replyContent)) {
			// Example: id 42 and text "ok" give "ReplyID:42|ok".
			String replyText = "ReplyID:" + id + "|" + replyContent;
			controller.modifyNote(aid, "0", replyText, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						UIHelper.toastMessage(getContext(), "回复成功");
						controller.getMyNoteComment(note, new Handler() {
							public void handleMessage(Message msg) {
								if (msg.obj instanceof Note) {
									Note n = (Note) msg.obj;
									if (!n.getCommentList().isEmpty()) {
										everyoneNoteListAdapter
												.notifyDataSetChanged();
									}
								}

							};
						});
						// Marked loaded as soon as the comment fetch starts, not when it returns.
						note.setLoaded(true);
						break;
					case -2:
						UIHelper.toastMessage(getContext(), msg.obj.toString());
						break;
					case -4:
						AppException exception = (AppException) msg.obj;
						exception.makeToast(getContext());
						break;
					}

				}
			});
			// Input is cleared and the frame hidden right after sending, before any result comes
			// back.
			edReplyContent.setText("");
			replyFrame.setVisibility(View.GONE);
		} else {
			UIHelper.toastMessage(getContext(), "您输入的内容不能为空");
		}
		InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (mInputMethodManager.isActive()) {
			mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.SHOW_FORCED);
		}
	}

	public void showReplyFrame(View v) {
		// The reply button keeps the tapped item so its click handler can pick the target.
		btnReply.setTag(v.getTag());
		replyFrame.setVisibility(View.VISIBLE);
		edReplyContent.requestFocus();
	}

	private void initData() {

		controller.getEveryoneNote(topic.getAid(), currentPage, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					List<Note> notelist = (List<Note>) msg.obj;
					// The adapter is replaced on each successful first-page load; densityDpi is
					// passed as the third array element.
					everyoneNoteListAdapter = new EveryoneNoteListAdapter(UIEveryoneNotes.this, notelist, topic, new int[] { 0, 0, getResources().getDisplayMetrics().densityDpi });
					lvEveryoneNote.setAdapter(everyoneNoteListAdapter);
					if (notelist.isEmpty()) {
						findViewById(R.id.error_logo).setVisibility(
								View.VISIBLE);
					} else {
						findViewById(R.id.error_logo).setVisibility(View.GONE);
						// The last id is stored so that onRefresh can spot a repeated page.
						noteid = new StringBuilder(String.valueOf(notelist.get(
								notelist.size() - 1).getId())).toString();
					}

				} else if (msg.what == -4) {
					AppException exception = (AppException) msg.obj;
					exception.makeToast(getContext());
				} else if (msg.what == -2) {
					// Code -2 shows the error logo, while -4 shows the exception as a toast.
					findViewById(R.id.error_logo).setVisibility(View.VISIBLE);
				}
				if (waitDialog != null) {
					waitDialog.dismiss();
				}
			}
		});
	}

}
