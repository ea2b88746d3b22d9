/*
 * Checks notes and their replies, feedback, wrong-question reports, notices, the exam guide and
 * exam information, logged in as "demo" on a subject with its question database. Controllers set
 * up server state directly: other users are registered and logged in in turn to add notes and
 * replies, and Fixtures.reply turns a controller's handler callback into the Message it would
 * deliver. Screens are launched through Host and followed through the queue of started intents.
 * List contents are compared as text built by rendering each adapter row and collecting its
 * visible text views. Tests that switch users log "demo" back in before opening screens, because
 * the screens act as whoever is logged in last.
 */
package com.fenvatec.ksbao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.ExamMode;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.bean.Note;
import com.fenvatec.ksbao.bean.SubjectCenterInfo;
import com.fenvatec.ksbao.bean.Topic;
import com.fenvatec.ksbao.common.EGuideHelper;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.ExamController;
import com.fenvatec.ksbao.controller.FeedbackController;
import com.fenvatec.ksbao.controller.MyNoteController;
import com.fenvatec.ksbao.controller.UserController;
import com.fenvatec.ksbao.service.http.HttpFactory;
import com.fenvatec.ksbao.ui.UIDialogNotes;
import com.fenvatec.ksbao.ui.UIEveryoneNotes;
import com.fenvatec.ksbao.ui.UIExamGuide;
import com.fenvatec.ksbao.ui.UIExamGuideContent;
import com.fenvatec.ksbao.ui.UIExamGuideFour;
import com.fenvatec.ksbao.ui.UIExamGuideListView;
import com.fenvatec.ksbao.ui.UIFeedback;
import com.fenvatec.ksbao.ui.UIFeedbackRecord;
import com.fenvatec.ksbao.ui.UIInformationChoose;
import com.fenvatec.ksbao.ui.UIMyAllNote;
import com.fenvatec.ksbao.ui.UIMyNotes;
import com.fenvatec.ksbao.ui.UINotice;
import com.fenvatec.ksbao.ui.UINoticePemt;
import com.fenvatec.ksbao.ui.UIPersonalCenter;
import com.fenvatec.ksbao.ui.UISubjectCenter;
import com.fenvatec.ksbao.ui.UITestInformation;
import com.fenvatec.ksbao.ui.UITestPager;
import com.fenvatec.ksbao.ui.UITutorial;
import com.fenvatec.ksbao.ui.UIWrongFeedback;
import com.fenvatec.ksbao.ui.widget.pull.PullToRefreshWebView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Notes and replies, feedback, notices, the exam guide and exam information (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
	/**
	 * The shared app context, taken after the fixtures have set up the subject and the login.
	 */
	private AppContext ctx;

	@Before
	public void setUp() throws Exception {
		Fixtures.subjectWithDb(Fixtures.FREE);
		Fixtures.login("demo", "123456");
		ctx = AppContext.getAppContext();
		// Removes any UIMyNotes and UIMyAllNote an earlier test left in the app manager's stack.
		AppManager.getAppManager().popActivity(UIMyNotes.class);
		AppManager.getAppManager().popActivity(UIMyAllNote.class);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, with no key events, so no input filter or watcher on the field runs.
	 */
	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static boolean toast(String s) {
		// Matches only the latest toast's text. An identical toast from an earlier step matches at
		// once, which is why tests call Host.resetToasts before repeating an action.
		return Host.waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void popup(int id) {
		// The view is found in the content of the latest popup window, so the popup must have been
		// opened just before.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	private static void sure() {
		// Unlike MenuTest's click, this does not settle, so callers wait for the result
		// themselves.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** A pull-down gesture on a pull-to-refresh view. */
	private static void pull(View v) {
		// A down at y 10 and an up at y 400 with no move events in between; the pull-to-refresh
		// views take this pair as a pull-down.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	/** The texts of a list's rows, as its adapter builds them. */
	private static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		// Each row is rendered fresh through getView(i, null, lv), so rows off screen are
		// included; with no adapter the result is empty. A row reads, for example, " [notes2] [刚刚]
		// [别人的笔记11]" followed by a newline.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			texts(lv.getAdapter().getView(i, null, lv), sb);
			sb.append('\n');
		}
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		// Hidden views are skipped with all their children, so a GONE block adds nothing.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) sb.append(" [").append(((TextView) v).getText()).append("]");
		// A nested list, such as a note's replies, is flattened into one brace group, for example
		// " { [notes2 回复 ：说得对]}", so each outer row stays on one line.
		if (v instanceof ListView) sb.append(" {").append(rows((ListView) v).replace("\n", "")).append("}");
		else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
	}

	/** UITestPager on a paper of the given questions, as UIMyAllNote.toExamPaper opens it. */
	private UITestPager pager(String aids) {
		ExamPaper p = new ExamPaper();
		// An exercise paper with id -1 whose topics are filled, through ExamController, from the
		// given comma-free question ids before the pager starts.
		p.setMode(ExamMode.Exercise);
		p.setTestKind(12);
		p.setId(-1);
		Fixtures.reply(h -> ctx.getComponent(ExamController.class).getExamPaperByAId(p, aids, h));
		return Host.launch(new Intent(ctx, UITestPager.class).putExtra("examPaper", p).putExtra("noPrompt", true));
	}

	/** UIMyNotes on the pager's current question: the intent UITestPager.jump2Notes builds. */
	private UIMyNotes notes(UITestPager tp) {
		// Reuses the pager's own intent, which carries the examPaper extra, and adds its first
		// topic as the one the notes are for.
		Intent i = tp.getIntent().setClass(tp, UIMyNotes.class);
		ExamPaper p = (ExamPaper) i.getSerializableExtra("examPaper");
		return Host.launch(i.putExtra("topic", p.getTopicList().get(0)));
	}

	/** The subject home, the tutorial and the trial prompt already seen. */
	private UISubjectCenter home() {
		// The same start state as MenuTest's home, for a subject that setUp has already prepared.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		ctx.setProperty("tutorial", "1");
		ctx.setProperty("tutorial_prompt_update", "true");
		return Host.launch(new Intent(ctx, UISubjectCenter.class));
	}

	/** Clicks the home grid item with this text id and opens the screen of this class it starts. */
	private <T extends Activity> T grid(UISubjectCenter c, int id, Class<T> cls) {
		GridView g = c.findViewById(R.id.gridview); // as shown: a free subject hides 激活科目
		// Matches items by their text id and clicks each match; open then takes the screen that
		// was started.
		for (int i = 0; i < g.getAdapter().getCount(); i++) if (((SubjectCenterInfo) g.getAdapter().getItem(i)).getId() == id) g.performItemClick(null, i, 0);
		return open(c, cls);
	}

	/** Launches the activity of this class that {@code from} started, skipping others it started meanwhile. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Activity from, Class<T> cls) {
		Intent n;
		// Returns the first matching intent and leaves later ones queued, unlike MenuTest's open,
		// which drains the queue. It reads getComponent without a null check, so an implicit
		// intent in the queue fails here.
		while ((n = shadowOf(from).getNextStartedActivity()) != null) {
			if (n.getComponent().getClassName().equals(cls.getName())) return (T) Host.launch(n);
		}
		fail(cls.getSimpleName() + " not started");
		return null;
	}

	/** Picks the side-menu entry with this text id. */
	private void menu(UISubjectCenter c, int id) {
		ListView lv = c.findViewById(R.id.userMenu_lvMore);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (UIHelper.getUserMenuData(ctx).get(i).get("id").equals(id)) lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		}
	}

	/** My feedback as the server keeps it, read through FeedbackController. */
	private String myFeedback() {
		// String.valueOf turns an absent list into "null", so contains checks on it simply fail.
		return String.valueOf(Fixtures.reply(h -> ctx.getComponent(FeedbackController.class).getFeedbackrecord(h)).obj);
	}

	/** Another user, registered and logged in through UserController. */
	private void other(String name) throws Exception {
		// After this the controllers act as the new user until "demo" logs in again.
		Fixtures.reply(h -> ctx.getComponent(UserController.class).reg(name, "654321", "", "", "", h));
		Fixtures.login(name, "654321");
	}

	@Test
	public void noteOnQuestion() throws Exception {
		UIMyNotes n = notes(pager("1009"));
		// No note exists yet, so the add block is shown once loading ends.
		assertTrue(Host.waitFor(() -> n.findViewById(R.id.addNoteBlock).getVisibility() == View.VISIBLE));
		n.findViewById(R.id.btnAddNote).performClick();
		// An empty note is refused on the client with an immediate toast.
		assertEquals("您输入的笔记内容不能为空", ShadowToast.getTextOfLatestToast());
		type(n, R.id.edtNoteContent, "矛盾关系：一真一假");
		n.findViewById(R.id.btnAddNote).performClick();
		assertTrue(toast("添加成功"));
		assertTrue(Host.waitFor(() -> text(n, R.id.tvNoteContent).equals("矛盾关系：一真一假")));
		assertEquals(View.GONE, n.findViewById(R.id.addNoteBlock).getVisibility());

		n.findViewById(R.id.ib_showPop).performClick();
		popup(R.id.btn_myAllNoteEdit);
		// The edit entry of the popup starts the note dialog, prefilled with the current text.
		UIDialogNotes d = (UIDialogNotes) Host.follow(n);
		assertEquals("矛盾关系：一真一假", text(d, R.id.dialogNotes_etContent));
		type(d, R.id.dialogNotes_etContent, "矛盾关系：必有一真一假");
		d.findViewById(R.id.dialogNotes_btnSure).performClick();
		assertTrue(toast("修改成功"));
		assertTrue(d.isFinishing());
		assertEquals("矛盾关系：必有一真一假", text(n, R.id.tvNoteContent));

		n.findViewById(R.id.ib_showPop).performClick();
		popup(R.id.btn_myAllNoteDel);
		sure();
		assertTrue(toast("删除成功"));
		assertEquals(View.VISIBLE, n.findViewById(R.id.addNoteBlock).getVisibility());
		MyNoteController c = ctx.getComponent(MyNoteController.class);
		// After the delete, the server returns no note of mine for this question.
		assertNull(Fixtures.reply(h -> c.getMyNote(((ExamPaper) n.getIntent().getSerializableExtra("examPaper")).getTopicList().get(0), h)).obj);

		// the pager's own note panel: 添加笔记 alone, then the note row after 保存; on the next visit the note row, and
		// 编辑 and 保存 leave one note of mine, its content replaced
		for (String note : new String[] { "先记一笔", "改过的一笔" }) {
			View pg = ExamTest.page(pager("1009"), 1), add = pg.findViewById(R.id.btnAddNote), row = pg.findViewById(R.id.lineayEditor),
					input = pg.findViewById(R.id.lineayEditorNote);
			// The first pass adds a note through 添加笔记; the second edits it through 编辑.
			boolean first = note.equals("先记一笔");
			pg.findViewById(R.id.btn_t_note).performClick();
			assertTrue(Host.waitFor(() -> (first ? add : row).getVisibility() == View.VISIBLE));
			assertEquals(View.GONE, (first ? row : add).getVisibility());
			assertEquals(View.GONE, input.getVisibility());
			(first ? add : pg.findViewById(R.id.btnEditor)).performClick();
			assertEquals(View.VISIBLE, input.getVisibility());
			((TextView) pg.findViewById(R.id.edtNote)).setText(note);
			// Both passes end in the same 添加成功 toast, so the old one must not satisfy the wait.
			Host.resetToasts();
			pg.findViewById(R.id.btnSave).performClick();
			assertTrue(toast("添加成功"));
			assertEquals(View.GONE, input.getVisibility());
			assertEquals(View.VISIBLE, row.getVisibility());
			assertEquals(note, ((TextView) pg.findViewById(R.id.tvNote)).getText().toString());
		}
		// The edit replaced the content: question 1009 still has exactly one note, now holding the
		// second text.
		List<?> all = (List<?>) Fixtures.reply(h -> c.getEveryoneNote(1009, 1, h)).obj;
		assertEquals(1, all.size());
		assertEquals("改过的一笔", ((Note) all.get(0)).getContent());
	}

	@Test
	public void everyonesNotesAndReplies() throws Exception {
		MyNoteController c = ctx.getComponent(MyNoteController.class);
		Topic t = new Topic();
		t.setAid(1010);
		// Opened before any note exists, so it shows its empty state; pulls at the end refresh it.
		Activity e = Host.launch(new Intent(ctx, UIEveryoneNotes.class).putExtra("topic", t)); // no one's note yet
		assertTrue(Host.waitFor(() -> e.findViewById(R.id.error_logo).getVisibility() == View.VISIBLE));
		Fixtures.reply(h -> c.addNote(1010, "我的思路", h));
		int mine = ((Note) Fixtures.reply(h -> c.getMyNote(t, h)).obj).getId();
		// Ten new users notes3 to notes12 (i = 1 gives notes3), then notes2 for i = 11, each
		// adding one note, so question 1010 ends with 12 notes including mine.
		for (int i = 1; i <= 11; i++) { // one note a user: eleven others
			other(i < 11 ? "notes" + (i + 2) : "notes2");
			String s = "别人的笔记" + i;
			Fixtures.reply(h -> c.addNote(1010, s, h));
		}
		// notes2, logged in last, posts a reply to my note as note content of the form
		// ReplyID:id|text.
		Fixtures.reply(h -> c.modifyNote(1010, "0", "ReplyID:" + mine + "|说得对", h));
		Fixtures.login("demo", "123456");
		// A reply belongs to a note only when its ReplyID equals that note's id: 12 against 1
		// gives false.
		assertFalse(c.isNoteComment(1, "ReplyID:12|说得对")); // a reply to note 12 is none of note 1's

		UIMyNotes n = notes(pager("1010"));
		ListView replies = n.findViewById(R.id.lvReplyContent), all = n.findViewById(R.id.lv_note);
		// The first page holds 10 notes, newest first; a pull loads the remaining two, mine last
		// with its reply nested.
		assertTrue(Host.waitFor(() -> rows(replies).equals(" [notes2 回复 ：说得对]\n") && all.getAdapter() != null));
		assertTrue(rows(all).startsWith(" [notes2] [刚刚] [别人的笔记11]\n [notes12] [刚刚] [别人的笔记10]\n"));
		assertEquals(10, all.getAdapter().getCount());
		pull(n.findViewById(R.id.sv_note));
		assertTrue(Host.waitFor(() -> all.getAdapter().getCount() == 12));
		assertTrue(rows(all).endsWith(" [别人的笔记1]\n [我] [刚刚] [我的思路] { [notes2 回复 ：说得对]}\n"));

		// Tapping a reply row opens the reply box; my answer is listed as a reply from 我 to
		// notes2.
		replies.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, n.findViewById(R.id.replyBlock).getVisibility());
		type(n, R.id.edtReply, "谢谢");
		n.findViewById(R.id.btnReply).performClick();
		assertTrue(toast("回复成功"));
		assertEquals(" [notes2 回复 ：说得对]\n [我 回复 notes2：谢谢]\n", rows(replies));
		n.findViewById(R.id.ib_showPop).performClick();
		// A menu popup opened and dismissed between replies must not stop the next reply from
		// going through.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		replies.performItemClick(null, 0, 0);
		type(n, R.id.edtReply, "再补充一句");
		Host.resetToasts();
		n.findViewById(R.id.btnReply).performClick();
		assertTrue(toast("回复成功"));
		assertTrue(rows(replies).endsWith(" [我 回复 notes2：再补充一句]\n"));

		ListView el = e.findViewById(R.id.lv_note);
		// The screen opened empty refreshes on a pull to the first page of 10, and a second pull
		// loads the rest.
		pull(e.findViewById(R.id.sv_note)); // the first page, now there are notes
		assertTrue(Host.waitFor(() -> el.getAdapter() != null && el.getAdapter().getCount() == 10));
		assertEquals(View.GONE, e.findViewById(R.id.error_logo).getVisibility());
		pull(e.findViewById(R.id.sv_note));
		assertTrue(Host.waitFor(() -> el.getAdapter().getCount() == 12));
	}

	@Test
	public void allMyNotes() throws Throwable {
		Fixtures.withLaterBatches(this::allMyNotesPages); // more questions than a page (10) of notes, one note a question
	}

	private void allMyNotesPages() throws Exception {
		Fixtures.subjectWithDb(Fixtures.FREE);
		MyNoteController c = ctx.getComponent(MyNoteController.class);
		// The i-th note goes on aids[i - 1], so 第11条笔记 is on question 1003 and is the newest note.
		int[] aids = { 1101, 1102, 1103, 1104, 1105, 1106, 1107, 1108, 1109, 1005, 1003 };
		for (int i = 1; i <= 11; i++) {
			String s = "第" + i + "条笔记";
			int aid = aids[i - 1];
			Fixtures.reply(h -> c.addNote(aid, s, h));
		}
		Topic t = new Topic();
		t.setAid(1003);
		int last = ((Note) Fixtures.reply(h -> c.getMyNote(t, h)).obj).getId();
		other("notes2");
		// notes2 replies to that newest note, so it shows on the first row of the list.
		Fixtures.reply(h -> c.modifyNote(1003, "0", "ReplyID:" + last + "|有道理", h));
		Fixtures.login("demo", "123456");

		UIMyAllNote a = grid(home(), R.string.home_my_note, UIMyAllNote.class);
		ListView lv = a.findViewById(R.id.lv_note);
		assertTrue(Host.waitFor(() -> lv.getAdapter() != null));
		String first = rows(lv).split("\n")[0];
		// The newest note comes first with its question, answer and nested reply; 第1条笔记 is on the
		// second page, which the pull loads.
		assertTrue(first, first.contains("[下列成语中，含有褒义的有：] [答案：鞠躬尽瘁,高风亮节,]") && first.contains("[第11条笔记]")
				&& first.contains("{ [notes2 回复 ：有道理]"));
		assertFalse(rows(lv).contains("[第1条笔记]"));
		pull(a.findViewById(R.id.sv_note));
		assertTrue(Host.waitFor(() -> rows(lv).contains("[第1条笔记]")));

		// Settling lays the list out, so getChildAt(0) below is a real row.
		Host.settle();
		View row = lv.getChildAt(0);
		ListView rl = row.findViewById(R.id.lv_note_reply);
		rl.performItemClick(rl.getAdapter().getView(0, null, rl), 0, 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_replyFrame).getVisibility());
		type(a, R.id.et_replyContent, "我也觉得");
		a.findViewById(R.id.btn_reply).performClick();
		assertTrue(toast("回复成功"));
		// The list is rebuilt after the reply, so its first row must contain my answer.
		assertTrue(Host.waitFor(() -> rows(lv).split("\n")[0].contains("[我 回复 notes2：我也觉得]")));

		row.findViewById(R.id.ib_showPop).performClick();
		popup(R.id.btn_myAllNoteEdit);
		UIDialogNotes d = open(a, UIDialogNotes.class);
		type(d, R.id.dialogNotes_etContent, "第11条笔记（改）");
		d.findViewById(R.id.dialogNotes_btnSure).performClick();
		assertTrue(toast("修改成功"));
		assertTrue(rows(lv).split("\n")[0].contains("[第11条笔记（改）]"));
		// Replying still works after the row's note has been edited.
		rl.performItemClick(rl.getAdapter().getView(0, null, rl), 0, 0);
		type(a, R.id.et_replyContent, "再回一句");
		Host.resetToasts();
		a.findViewById(R.id.btn_reply).performClick();
		assertTrue(toast("回复成功"));

		row.findViewById(R.id.ib_showPop).performClick();
		popup(R.id.btn_myAllNoteDel);
		sure();
		assertTrue(toast("删除成功"));
		assertFalse(rows(lv).contains("第11条笔记"));
		Host.settle();
		// Drains intents queued earlier, so the pager below is the one started by the tap.
		while (shadowOf(a).getNextStartedActivity() != null) {
			// the screens started before this one
		}
		// Tapping a note opens the pager on that note's question.
		lv.getChildAt(0).findViewById(R.id.noteBlock).performClick();
		assertTrue(Host.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		UITestPager tp = open(a, UITestPager.class);
		assertTrue(Host.screen(tp).startsWith("UITestPager: [返回] [我的笔记] [更多]") && Host.screen(tp).contains("阅读理解题的主旨往往出现在文段的首句或尾句。"));
	}

	@Test
	public void generalFeedback() throws Exception {
		UISubjectCenter c = home();
		menu(c, R.string.umenu_feedback);
		UIFeedback f = open(c, UIFeedback.class);
		WebView wv = ((PullToRefreshWebView) f.findViewById(R.id.pull_refresh_webview)).getRefreshableView();
		// The feedback page loads its web view with the user name and terminal as URL parameters.
		assertTrue(shadowOf(wv).getLastLoadedUrl().endsWith("?username=demo&terminal=android"));
		type(f, R.id.etFeedback, "希望增加夜间模式的字号选项");
		f.findViewById(R.id.btnFeedback).performClick();
		assertTrue(toast("您提交的意见我们已收到,谢谢!"));
		// A sent feedback clears the input, and the server keeps the text.
		assertEquals("", text(f, R.id.etFeedback));
		assertTrue(myFeedback().contains("希望增加夜间模式的字号选项"));
		f.findViewById(R.id.btnFeedback).performClick();
		// The empty input is refused with a different toast text, so no reset is needed first.
		assertTrue(toast("反馈内容不能为空"));
	}

	@Test
	public void wrongQuestionReport() throws Exception {
		UITestPager tp = pager("1001");
		tp.findViewById(R.id.custom_title_right_btn).performClick();
		popup(R.id.btn_t_wrongreply);
		UIWrongFeedback w = open(tp, UIWrongFeedback.class);
		w.findViewById(R.id.btnSubmit).performClick();
		// Nothing chosen or typed: refused on the client before any request.
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		((RadioButton) w.findViewById(R.id.RadioButton3)).setChecked(true);
		type(w, R.id.edtRevampPropose, "答案应为B");
		w.findViewById(R.id.btnSubmit).performClick();
		assertTrue(toast("您提交的错题反馈我们已收到,谢谢!"));
		assertTrue(w.isFinishing());

		w.findViewById(R.id.textView1).performClick();
		UIFeedbackRecord r = open(w, UIFeedbackRecord.class);
		ListView lv = r.findViewById(R.id.listView1);
		assertTrue(Host.waitFor(() -> lv.getAdapter() != null));
		String row = rows(lv).split("\n")[lv.getAdapter().getCount() - 1];
		// The newest report is the last row; its text carries the question id, the batch id, the
		// proposal and a date, followed by the subject line.
		assertTrue(row, row.matches(" \\[\\d+、AllTestId:1001/R/NBatchId:1/R/N答案应为B\\d{4}-.*\\] \\[错题出自行政职业能力测验\\]"));
		int n = lv.getAdapter().getCount();
		lv.getAdapter().getView(n - 1, null, lv).findViewById(R.id.imageView1).performClick();
		sure();
		// After deleting the only report the list may be hidden, otherwise it shrinks by one;
		// either case passes.
		assertTrue(Host.waitFor(() -> lv.getVisibility() == View.GONE || lv.getAdapter().getCount() == n - 1));
		assertFalse(myFeedback().contains("答案应为B"));
	}

	@Test
	public void notices() throws Exception {
		// the first start: the tutorial first, the notices once it is done
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// The tutorial property is left unset, so the home starts the tutorial first.
		ctx.setProperty("tutorial_prompt_update", "true");
		UISubjectCenter c = Host.launch(new Intent(ctx, UISubjectCenter.class));
		UITutorial t = open(c, UITutorial.class);
		// The notices load while the tutorial is shown; for a full second after that the home must
		// start nothing more.
		assertTrue(Host.waitFor(() -> ctx.getSession().getSubject().getNoticeList().size() == 2));
		long t0 = System.currentTimeMillis();
		Host.waitFor(() -> System.currentTimeMillis() > t0 + 1000);
		assertNull(shadowOf(c).peekNextStartedActivity());
		t.findViewById(R.id.tutorial_layout).performClick();
		t.findViewById(R.id.tutorial_layout).performClick();
		// Resumes the home by hand, as coming back from the tutorial would; the notice screen
		// starts only then.
		new Instrumentation().callActivityOnResume(c);
		assertTrue(Host.waitFor(() -> shadowOf(c).peekNextStartedActivity() != null));
		UINoticePemt p = open(c, UINoticePemt.class);
		// Only one notice screen is started, showing both notices in turn.
		assertNull(shadowOf(c).peekNextStartedActivity());
		assertEquals("本科目题库已更新，请在“检查更新”中下载最新试题。", text(p, R.id.notice_tvContent));
		p.findViewById(R.id.btnNext).performClick();
		assertEquals("公务员考试报名即将开始，请及时关注报名时间。", text(p, R.id.notice_tvContent));
		// On the last notice the next button is hidden.
		assertEquals(View.GONE, p.findViewById(R.id.btnNext).getVisibility());
		p.findViewById(R.id.btnClose).performClick();
		assertTrue(p.isFinishing());

		c.findViewById(R.id.umenu_dlogin).performClick();
		UIPersonalCenter pc = open(c, UIPersonalCenter.class);
		// The personal center flags that there are notices.
		assertEquals("有通知", text(pc, R.id.notice_tvIcon));
		pc.findViewById(R.id.notifications).performClick();
		UINotice n = open(pc, UINotice.class);
		assertEquals(" [信息通知一] [2015-06-01 08:00:00] [题库更新通知] [        本科目题库已更新，请在“检查更新”中下载最新试题。]\n"
				+ " [信息通知二] [2015-06-10 09:30:00] [考试报名提醒] [        公务员考试报名即将开始，请及时关注报名时间。]\n", rows(n.findViewById(R.id.notice_listView1)));
	}

	@Test
	public void examGuide() throws Exception {
		UIExamGuideListView g = grid(home(), R.string.home_exam_guide, UIExamGuideListView.class);
		ListView lv = g.findViewById(R.id.listView1);
		assertEquals(" [报考指南]\n [备考建议]\n [复习方法]\n", rows(lv));
		// The first top-level item replaces the list with its children in the same screen.
		lv.performItemClick(null, 0, 0);
		assertEquals(" [报考条件]\n [考试科目]\n", rows(lv));
		// A volume key is not a back press, so the level and title stay.
		g.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)); // not a back
		assertEquals("报考指南", text(g, R.id.custom_titile));
		lv.performItemClick(null, 0, 0);
		UIExamGuideContent a = open(g, UIExamGuideContent.class);
		assertEquals("报考条件", text(a, R.id.custom_titile));
		assertTrue(Host.waitFor(() -> shadowOf((WebView) a.findViewById(R.id.examGuideContent_webView)).getLastLoadDataWithBaseURL() != null));
		assertEquals("<p>具有中华人民共和国国籍，年满十八周岁，具有良好的政治素质和道德品行。</p>",
				shadowOf((WebView) a.findViewById(R.id.examGuideContent_webView)).getLastLoadDataWithBaseURL().data);
		// The left title button goes up one level; at the top level it finishes the screen.
		g.findViewById(R.id.custom_title_left_btn).performClick();
		assertEquals(" [报考指南]\n [备考建议]\n [复习方法]\n", rows(lv));
		assertEquals("考试指南", text(g, R.id.custom_titile));
		g.findViewById(R.id.custom_title_left_btn).performClick();
		assertTrue(g.isFinishing());
		// A held back key and a double tap after finishing are asserted on only by not throwing.
		g.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent.changeTimeRepeat(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), 0, 1)); // held
		g.findViewById(R.id.custom_title_left_btn).performClick(); // tapped twice

		UIExamGuide t = Host.launch(new Intent(ctx, UIExamGuide.class));
		ExpandableListView el = t.findViewById(R.id.exam_guide_el);
		assertTrue(Host.waitFor(() -> el.getExpandableListAdapter() != null));
		ExpandableListAdapter ad = el.getExpandableListAdapter();
		el.expandGroup(2);
		// Group 2's child view is itself an expandable list; its flat position 1, with group 0
		// expanded, is group 0's first child.
		ExpandableListView sub = (ExpandableListView) ad.getChildView(2, 0, false, null, el);
		sub.expandGroup(0);
		sub.performItemClick(null, 1, 0);
		UIExamGuideFour f = open(t, UIExamGuideFour.class);
		ListView fl = f.findViewById(R.id.listView1);
		assertEquals(" [通读教材]\n [配套练习]\n", rows(fl));
		// The second item opens the content screen with that item's HTML.
		fl.performItemClick(fl.getAdapter().getView(1, null, fl), 1, 1);
		WebView w = open(f, UIExamGuideContent.class).findViewById(R.id.examGuideContent_webView);
		assertEquals("<p>每学完一章，做完对应的章节练习。</p>", shadowOf(w).getLastLoadDataWithBaseURL().data);

		File fresh = new File(ctx.getAppDataPath() + "QT/guide/new.db"); // a database not made yet: made as a file
		new EGuideHelper(fresh.getPath()).colse();
		assertTrue(fresh.isFile());
	}

	@Test
	public void examInformation() throws Exception {
		UIInformationChoose ch = grid(home(), R.string.home_test_information, UIInformationChoose.class);
		ch.findViewById(R.id.imageView_information).performClick();
		UITestInformation i = open(ch, UITestInformation.class);
		WebView wv = ((PullToRefreshWebView) i.findViewById(R.id.pull_refresh_webview)).getRefreshableView();
		// The information page loads the configured URL in a pull-to-refresh web view.
		assertEquals("http://www.study-portal.example/", shadowOf(wv).getLastLoadedUrl());
		// Reporting 100 percent progress sets the page title.
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
		assertEquals("考试资讯", text(i, R.id.custom_titile));
		pull(i.findViewById(R.id.pull_refresh_webview));
		// A pull reloads the page exactly once.
		assertEquals(1, shadowOf(wv).getReloadInvocations());
	}

	@Test
	public void refusalsAndEmptyStates() throws Exception {
		UINotice none = Host.launch(new Intent(ctx, UINotice.class));
		// With no notices, the list gives way to the empty text.
		assertEquals("UINotice: [返回] [通知] [返回] [暂无通知]", Host.screen(none));
		// a question nobody has a note on; a report with a '/' is refused by the app
		UITestPager tp = pager("1008");
		UIMyNotes n = notes(tp);
		// Question 1008 has no notes: the empty logo shows and the everyone's-notes block is
		// hidden.
		assertTrue(Host.waitFor(() -> n.findViewById(R.id.error_logo).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, n.findViewById(R.id.noteEveryone).getVisibility());
		tp.findViewById(R.id.custom_title_right_btn).performClick();
		popup(R.id.btn_t_wrongreply);
		UIWrongFeedback w = open(tp, UIWrongFeedback.class);
		type(w, R.id.edtRevampPropose, "A/B");
		w.findViewById(R.id.btnSubmit).performClick();
		// A report containing '/' is refused on the client with this toast.
		assertEquals("非法字符", ShadowToast.getTextOfLatestToast());
		// the login has lapsed on the server: the server's message is shown
		HttpFactory.remvoeCookie();
		type(n, R.id.edtNoteContent, "先记下");
		n.findViewById(R.id.btnAddNote).performClick();
		assertTrue(toast("请先登录"));
		// a new user has no feedback yet; logged out, all my notes shows its empty state
		other("notes2");
		UIFeedbackRecord r = Host.launch(new Intent(ctx, UIFeedbackRecord.class));
		// A new user has no feedback, so the empty text shows once loading ends.
		assertTrue(Host.waitFor(() -> r.findViewById(R.id.textView).getVisibility() == View.VISIBLE));
		assertEquals("UIFeedbackRecord: [返回] [考试宝典] [返回] [暂无反馈记录]", Host.screen(r));
		other("notes20");
		UIMyAllNote m = Host.launch(new Intent(ctx, UIMyAllNote.class)); // no notes yet; one added meanwhile shows on a pull
		assertTrue(Host.waitFor(() -> m.findViewById(R.id.error_logo).getVisibility() == View.VISIBLE));
		// A note added while the screen is open shows only after a pull reloads the list.
		Fixtures.reply(h -> ctx.getComponent(MyNoteController.class).addNote(1007, "后来记下", h));
		pull(m.findViewById(R.id.sv_note));
		assertTrue(Host.waitFor(() -> rows(m.findViewById(R.id.lv_note)).contains("[后来记下]")));
		ctx.getComponent(UserController.class).logout();
		UIMyAllNote a = Host.launch(new Intent(ctx, UIMyAllNote.class));
		// After logout the empty state is shown straight away, with no wait for loading.
		assertEquals(View.VISIBLE, a.findViewById(R.id.error_logo).getVisibility());
	}
}
