/*
 * Drives the question screens end to end under Robolectric. Each test first selects a subject and
 * its question database through Fixtures, then clicks through the real activities. Whenever the
 * app starts another activity, open picks up its intent and launches it with Host. Screens are
 * checked through Host.screen, which lists the visible texts as bracketed runs in view order, so
 * each assertion matches adjacent brackets. The helpers paper, home and more reach the pager from
 * the chapter selector, the home grid and the pager's popup. Every step settles the main looper,
 * and background replies are awaited with Host.waitFor, because the controllers answer through
 * handlers on that looper.
 */
package com.fenvatec.ksbao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.bean.User;
import com.fenvatec.ksbao.common.ExamHelper;
import com.fenvatec.ksbao.controller.ExamController;
import com.fenvatec.ksbao.core.Session;
import com.fenvatec.ksbao.service.RecordService;
import com.fenvatec.ksbao.service.TestDBService;
import com.fenvatec.ksbao.ui.UIChapterCategory;
import com.fenvatec.ksbao.ui.UIChapterQuickExercises;
import com.fenvatec.ksbao.ui.UIExamination;
import com.fenvatec.ksbao.ui.UIFontSize;
import com.fenvatec.ksbao.ui.UILearnRecord;
import com.fenvatec.ksbao.ui.UIPageScan;
import com.fenvatec.ksbao.ui.UISelectChapter;
import com.fenvatec.ksbao.ui.UISelectExam;
import com.fenvatec.ksbao.ui.UISoftwareSetup;
import com.fenvatec.ksbao.ui.UISubjectCenter;
import com.fenvatec.ksbao.ui.UITestCardTab;
import com.fenvatec.ksbao.ui.UITestPager;
import com.fenvatec.ksbao.ui.UITestResult;
import com.fenvatec.ksbao.ui.UITopicprompt;
import com.fenvatec.ksbao.util.DiskCacheUtil;
import com.fenvatec.ksbao.util.FileUtils;

import java.io.File;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ExamTest {
	/**
	 * Runs before every test. The subject call goes through Host.server, which resets the app's
	 * statics once for each new application.
	 */
	@Before
	public void subject() throws Exception {
		// The field is static, so it outlives the test in the JVM; it is given an empty set so
		// entries left by an earlier test do not carry over.
		ReflectionHelpers.setStaticField(ExamHelper.class, "downSet", new HashSet<String>());
		Fixtures.subjectWithDb(Fixtures.FREE);
	}

	/** Launches the activity of the given class that the app asked for last (dropping any started after it). */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Class<T> cls) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Polls with Host.waitFor, settling the looper each round, and fails with the class's
		// simple name if no matching intent arrives within 30 s.
		assertTrue(cls.getSimpleName(), Host.waitFor(() -> {
			Intent i = app.peekNextStartedActivity();
			// An intent for another class is consumed here, so the next poll sees the one queued
			// after it; intents for other screens are discarded on the way.
			if (i != null && !i.getComponent().getClassName().equals(cls.getName())) app.getNextStartedActivity();
			return i != null && i.getComponent().getClassName().equals(cls.getName());
		}));
		// The matched intent is still queued, because the lambda only peeked it; it is consumed
		// here and launched.
		return (T) Host.launch(app.getNextStartedActivity());
	}

	/** UISelectChapter's button, then the first source, the chapter and the paper in UIChapterCategory. */
	static Activity paper(int button, int chapter, int paper) {
		// A fresh selector is launched on every call, so earlier screens left open do not matter.
		Activity sel = Host.launch(new Intent(RuntimeEnvironment.getApplication(), UISelectChapter.class));
		sel.findViewById(button).performClick();
		Activity cat = open(UIChapterCategory.class);
		ListView lv = cat.findViewById(R.id.chapterCategory_listView);
		// Position 0 is the first source in the list, which leads to the chapter groups.
		lv.performItemClick(null, 0, 0);
		ExpandableListView ex = cat.findViewById(R.id.chapterCategory_expandableListView);
		ex.expandGroup(chapter);
		// The looper is settled so that the expanded group's children exist before the click.
		Host.settle();
		// Only this group is expanded, so its child sits at flat position chapter + 1 + paper: for
		// chapter 1 and paper 0, group 0 is at 0, group 1 at 1 and its first child at 2. A
		// negative paper leaves the category screen open with nothing clicked.
		if (paper >= 0) ex.performItemClick(null, chapter + 1 + paper, 0);
		return cat;
	}

	/** The view showing exactly this text under root. */
	static View text(View root, String s) {
		// Compares the whole text, not a part of it; the search is depth first and returns the
		// first match in child order, or null when nothing under root matches.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(s)) return root;
		if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
			View v = text(((ViewGroup) root).getChildAt(i), s);
			if (v != null) return v;
		}
		return null;
	}

	/** The page of question n (1-based) in UITestPager. */
	static View page(Activity tp, int n) {
		ViewPager vp = tp.findViewById(R.id.test_pager);
		// The pager holds only the current page and its neighbours as children, so a question far
		// from the current item cannot be found.
		for (int i = 0; i < vp.getChildCount(); i++) {
			TextView t = vp.getChildAt(i).findViewById(R.id.itemTestPagerSub_tvTitle);
			// Titles begin with six spaces, then the number, a slash and the total, e.g. "
			// 2/4.". Question 1's prefix "      1/" therefore does not match "      11/".
			if (t.getText().toString().startsWith("      " + n + "/")) return vp.getChildAt(i);
		}
		// The message includes the full screen dump to show which pages were present.
		throw new AssertionError("no page " + n + " in " + Host.screen(tp));
	}

	static String shown(Activity a) {
		// Settles first so posted updates, such as a revealed answer, are on screen before
		// reading.
		Host.settle();
		return Host.screen(a);
	}

	@Test
	public void chapterPractice() throws Exception {
		paper(R.id.select_chapter_btnChapterPractice, 1, 0);
		Activity tp = open(UITestPager.class);
		// In chapter practice the pager's title bar is followed directly by the section heading of
		// the first question.
		assertTrue(shown(tp).startsWith("UITestPager: [返回] [章节练习] [更多] [一、每题有A、B、C、D四个备选答案"));
		View p1 = page(tp, 1);
		// The ￼ character is the placeholder the title text holds for its inline image.
		assertTrue(shown(tp).contains("1/4.如图￼，一个正方形的边长增加20%，其面积增加百分之几？] [20%] [40%] [42%] [44%]"));
		assertFalse(shown(tp).contains("[正确答案："));
		// In practice mode a wrong choice reveals the right answer and the analysis at once.
		text(p1, "42%").performClick();
		assertTrue(shown(tp).contains("[您的选择：C（答错了）] [正确答案：D] [解析：(1.2×1.2-1)×100%=44%。]"));
		// Choosing again replaces the earlier choice and its verdict.
		text(p1, "44%").performClick();
		assertTrue(shown(tp).contains("[您答对了] [正确答案：D]"));
		p1.findViewById(R.id.btn_t_analysis).performClick();
		// This is the second question's answer; the screen lists it because the pager keeps the
		// neighbouring page as a child.
		assertTrue(shown(tp).contains("[正确答案：32] [解析：公比为2的等比数列。]"));
	}

	/** Moves UITestPager to the question whose title holds the text; returns its page. */
	static View goTo(Activity tp, String title) {
		ViewPager vp = tp.findViewById(R.id.test_pager);
		// Walks every position from the first, so the page found is the earliest question whose
		// title holds the text.
		for (int i = 0; i < vp.getAdapter().getCount(); i++) {
			vp.setCurrentItem(i);
			// Settling lets the pager create the page for the new current item before page looks
			// it up by number i + 1.
			Host.settle();
			View p = page(tp, i + 1);
			if (((TextView) p.findViewById(R.id.itemTestPagerSub_tvTitle)).getText().toString().contains(title)) return p;
		}
		throw new AssertionError("no question " + title);
	}

	static void clickDialog(int which) {
		// Always acts on the most recent dialog, so a dialog opened later in the flow must be
		// handled before an earlier one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		Host.settle();
	}

	static String dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void quickStudy() throws Exception {
		// Chapter 1's first paper, reached through the quick-practice button instead of chapter
		// practice.
		paper(R.id.select_chapter_btnQuickPractice, 1, 0);
		Activity q = open(UIChapterQuickExercises.class);
		assertTrue(shown(q).contains("[第一节 数学运算] [返回] [1、如图￼，一个正方形的边长增加20%，其面积增加百分之几？] [答案：44%] [2、数列 2，4，8，16，____ 的下一项是多少？] [答案：32]"));
		ListView lv = q.findViewById(R.id.quickExercises_listView);
		// Position 1 is the second question, so the pager should open on item index 1.
		lv.performItemClick(null, 1, 1);
		Activity tp = open(UITestPager.class);
		ViewPager vp = tp.findViewById(R.id.test_pager);
		assertEquals(1, vp.getCurrentItem());
		assertTrue(shown(tp).startsWith("UITestPager: [返回] [快速学习] [更多]"));
		// Quick study shows each answer and its analysis without any choice being made.
		assertTrue(shown(tp).contains("2/4.数列 2，4，8，16，____ 的下一项是多少？] [提交答案] [正确答案：32] [解析：公比为2的等比数列。]"));
	}

	@Test
	public void chapterTest() throws Exception {
		// Chapter 1's second paper, opened in test mode.
		paper(R.id.select_chapter_btnChapterTest, 1, 1);
		Activity tp = open(UITestPager.class);
		// The time display starting with 00:0 appears after the title bar only once it has been
		// drawn, so this waits for it.
		assertTrue(Host.waitFor(() -> Host.screen(tp).startsWith("UITestPager: [返回] [章节测验] [更多] [00:0")));
		View p2 = page(tp, 2);
		text(p2, "正确").performClick();
		assertTrue(((RadioButton) text(p2, "正确")).isChecked());
		// In test mode a choice is recorded but reveals neither the answer nor a verdict, and the
		// option block is hidden.
		assertFalse(shown(tp).contains("[正确答案："));
		assertFalse(shown(tp).contains("您答对了"));
		assertEquals(View.GONE, p2.findViewById(R.id.ll_testOption).getVisibility());
	}

	/** The home screen UISubjectCenter, its grid item clicked. */
	static UISubjectCenter home(String item) {
		UISubjectCenter home = Host.launch(new Intent(RuntimeEnvironment.getApplication(), UISubjectCenter.class));
		click(home, item);
		return home;
	}

	static void click(UISubjectCenter home, String item) {
		GridView grid = home.findViewById(R.id.gridview);
		// The cell is found by its text; getPositionForView gives the adapter position of the cell
		// holding it.
		View v = text(grid, item);
		grid.performItemClick(v, grid.getPositionForView(v), 0);
	}

	@Test
	public void randomPractice() throws Exception {
		UISubjectCenter home = home("随机练习");
		// Without a login the free subject first shows the trial notice instead of opening the
		// pager.
		assertEquals("试用版只能显示少量试题，如想显示全部试题，请立即登录。", dialog());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// After the notice is confirmed, the same grid item opens the pager.
		click(home, "随机练习");
		Activity tp = open(UITestPager.class);
		assertTrue(shown(tp).startsWith("UITestPager: [返回] [随机练习] [更多] [一、每题有A、B、C、D四个备选答案，请选出一个最恰当的答案。] [      1/5."));
		// the database broken (its version table gone), as the next start finds it: the grid asks for it again
		AppContext.getAppContext().getComponent(TestDBService.class).closeDB();
		// The app's database handle is closed before the file is altered from outside.
		SQLiteDatabase d = SQLiteDatabase.openDatabase(AppContext.getAppContext().getSession().getSubject().getMainDbPath(), null, SQLiteDatabase.OPEN_READWRITE);
		d.execSQL("drop table DBVersion");
		d.close();
		click(home, "随机练习");
		// With the table gone, the next click shows a toast instead of opening the pager.
		assertEquals("数据库文件不可用，请重新更新下载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mockExam() throws Exception {
		Fixtures.login("demo", "123456");
		home("模拟考试");
		Activity ex = open(UIExamination.class);
		assertTrue(shown(ex), shown(ex).contains("[第一章 言语理解与表达] [第二章 数量关系与判断推理] [全选] [确定]"));
		// The first click asks for the question-type settings, which arrive in the background,
		// hence the wait.
		ex.findViewById(R.id.btnSelect).performClick();
		assertTrue(Host.waitFor(() -> Host.screen(ex).contains("[题型设置] [单项选择题] [5] [多项选择题] [5] [判断题] [5]")));
		// A second click, with the settings shown, starts the exam.
		ex.findViewById(R.id.btnSelect).performClick();
		Activity tp = open(UITestPager.class);
		assertTrue(shown(tp), Host.waitFor(() -> Host.screen(tp).startsWith("UITestPager: [返回] [模拟考试] [更多] [00:0")));
	}

	@Test
	public void answerEveryType() throws Exception {
		Fixtures.login("demo", "123456");
		home("随机练习");
		Activity tp = open(UITestPager.class);
		// Each step below answers one question type. Multiple choice and fill-in need the submit
		// button; a judgement or single choice is graded when chosen.
		View p = goTo(tp, "下列成语中，含有褒义的有");
		text(p, "鞠躬尽瘁").performClick();
		text(p, "高风亮节").performClick();
		p.findViewById(R.id.itemTestPagerSub_btnSubmit).performClick();
		assertTrue(shown(tp).contains("[您答对了] [正确答案：AC]"));
		p = goTo(tp, "主旨往往出现在");
		text(p, "错误").performClick();
		assertTrue(shown(tp).contains("[您的选择：B（答错了）] [正确答案：A]"));
		// The fill-in box is the first child of the first child of the option layout.
		p = goTo(tp, "数列 2，4，8，16");
		((android.widget.EditText) ((ViewGroup) ((ViewGroup) p.findViewById(R.id.itemTestPagerSub_lltOption)).getChildAt(0)).getChildAt(0)).setText("32");
		p.findViewById(R.id.itemTestPagerSub_btnSubmit).performClick();
		assertTrue(shown(tp).contains("[正确答案：32] [解析：公比为2的等比数列。]"));
		p = goTo(tp, "简述类比推理题");
		// A short-answer question reveals its model answer on submit, with nothing entered.
		p.findViewById(R.id.itemTestPagerSub_btnSubmit).performClick();
		assertTrue(shown(tp).contains("[正确答案：先分析题干词项之间的关系"));
		p = goTo(tp, "今年外地游客比去年增加了多少");
		// This question's page also shows the shared passage it is asked about.
		assertTrue(shown(tp).contains("[某市去年共接待游客800万人次"));
		text(p, "160").performClick();
		assertTrue(shown(tp).contains("[您答对了] [正确答案：B]"));
		p = goTo(tp, "已知两个因数的积");
		text(p, "除法").performClick();
		assertTrue(shown(tp).contains("[您答对了] [正确答案：D]"));
		p = goTo(tp, "如图");
		TextView title = p.findViewById(R.id.itemTestPagerSub_tvTitle);
		// The title's image is saved into the database image folder in the background, so this
		// waits until the file has content.
		assertTrue(Host.waitFor(() -> new File(AppContext.getAppContext().getDBImagePath() + "xz_tu1.png").length() > 0));
		// The title's text holds an ImageSpan whose source names the saved file.
		ImageSpan img = ((Spanned) title.getText()).getSpans(0, title.length(), ImageSpan.class)[0];
		assertEquals("xz_tu1.png", img.getSource());
		ExamController c = (ExamController) AppContext.getAppContext().getComponent(ExamController.class);
		p.findViewById(R.id.btn_t_fav).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(tp).contains("[取消收藏]"));
		// Favouriting goes to the server too; this waits until the server reports 3 for question
		// 1006, and after removal reports 0.
		assertTrue(Host.waitFor(() -> favNo(c, 1006) == 3));
		p.findViewById(R.id.btn_t_fav).performClick();
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.waitFor(() -> favNo(c, 1006) == 0));
		p.findViewById(R.id.btn_t_submit).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Activity res = open(UITestResult.class);
		assertTrue(shown(res), shown(res).contains("已做5题，答对4题，答错1题"));
		// After this random practice is submitted, the controller's record list is still empty.
		assertTrue(c.getRecordList().isEmpty());
	}

	/** The favourite mark the server gives the question now. */
	static int favNo(ExamController c, int aid) {
		// Asks the controller for the paper holding just this question and waits for its handler
		// message.
		ExamPaper p = (ExamPaper) Fixtures.reply(h -> c.getExamPaperByAId(new ExamPaper(), String.valueOf(aid), h)).obj;
		return p.getTopicList().get(0).getFavNO();
	}

	/** The popup "more" of UITestPager, one of its buttons clicked. */
	static void more(Activity tp, int button) {
		// The title bar's right button opens a popup; its button is found in the latest popup
		// window Robolectric recorded.
		tp.findViewById(R.id.custom_title_right_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	@Test
	public void testCard() throws Exception {
		paper(R.id.select_chapter_btnChapterPractice, 1, 1);
		Activity tp = open(UITestPager.class);
		// The judgement question is answered wrongly, so the card has one wrong and two unanswered
		// questions.
		text(page(tp, 2), "错误").performClick();
		more(tp, R.id.btn_t_card);
		Activity card = open(UITestCardTab.class);
		assertTrue(shown(card).endsWith("[全部试题] [答错题] [未答题] [多项选择题] [1] [判断题] [2] [简答题] [3]"));
		GridView tabs = card.findViewById(R.id.tabGrid_gvTopBar);
		// Position 0's cell is passed back as the reused view for position 1; it must be rebound
		// to position 1's label.
		assertEquals("答错题", ((TextView) tabs.getAdapter().getView(1, tabs.getAdapter().getView(0, null, tabs), tabs)).getText().toString()); // a recycled cell
		tabs.performItemClick(null, 2, 2);
		// The unanswered tab drops the judgement group, because question 2 was answered.
		assertTrue(shown(card).endsWith("[未答题] [多项选择题] [1] [简答题] [3]"));
		tabs.performItemClick(null, 1, 1);
		// The wrong-answer tab keeps only the judgement group.
		assertTrue(shown(card).endsWith("[未答题] [判断题] [2]"));
		GridView cards = card.findViewById(R.id.grid_test_card);
		// The first card under that tab is question 2, so the pager moves to index 1 and the card
		// screen closes.
		cards.performItemClick(null, 0, cards.getAdapter().getItemId(0));
		assertEquals(1, ((ViewPager) tp.findViewById(R.id.test_pager)).getCurrentItem());
		assertTrue(card.isFinishing());
	}

	@Test
	public void submitAndScore() throws Exception {
		Fixtures.login("demo", "123456");
		ExamController c = (ExamController) AppContext.getAppContext().getComponent(ExamController.class);
		// Question 1009 is removed from the account's redo list on the server first, so the later
		// check proves this submission added it.
		Fixtures.reply(h -> c.getRemoveWrongRedoTest("1009", h));
		paper(R.id.select_chapter_btnChapterPractice, 1, 1);
		Activity tp = open(UITestPager.class);
		View p2 = page(tp, 2);
		text(p2, "错误").performClick();
		p2.findViewById(R.id.btn_t_submit).performClick();
		assertEquals("您还有2题未作答，请在题卡中查看这些题目，强制交卷请按确定", dialog());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Activity res = open(UITestResult.class);
		// Question 2 was answered wrongly, so the score is 0 of 8; the same answer given correctly
		// in submitRules scores 1.
		assertTrue(shown(res).contains("[得分：0分（总分8分）] [共3题，已做1题，答对0题，答错1题，未做2题] [查看解析] [重做]"));
		// The server's list, fetched with these arguments, now holds the wrongly answered question
		// 1009.
		ExamPaper wrong = (ExamPaper) Fixtures.reply(h -> c.getWrongRedoChapterTest(1, "12", h)).obj;
		assertTrue(wrong.getTopicList().stream().anyMatch(t -> t.getAid() == 1009));
		assertEquals(1, c.getRecordList().size());
		assertTrue(c.getRecordList().get(0).getCaptionAppendTime().startsWith("第二节 逻辑判断 "));
		res.findViewById(R.id.testResult_btnAnalysis).performClick();
		assertTrue(shown(tp).contains("[您的选择：B（答错了）] [正确答案：A]"));
		// Redo asks for confirmation, then clears every recorded choice.
		page(tp, 2).findViewById(R.id.btn_t_redo).performClick();
		assertEquals("您确定重做试题吗？", dialog());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse(shown(tp).contains("[您的选择："));
		// Passing -1 leaves the category screen open, whose chapter row shows the saved result.
		assertTrue(shown(paper(R.id.select_chapter_btnChapterPractice, 1, -1)).contains("[第二节 逻辑判断] [答对0题/共3题]"));
		// another account's record of the paper stays its own when demo's is saved again
		ExamPaper done = ReflectionHelpers.getField(tp, "examPaper");
		// The paper is saved under another user with one result, then under demo with another.
		// Reading as the other user must return its own 2-of-3.
		Session s = AppContext.getAppContext().getSession();
		User demo = s.getUser(), other = new User();
		other.setUsername("other");
		s.setUser(other);
		done.setSubname("答对2题/共3题");
		c.saveToAnser(done);
		s.setUser(demo);
		done.setSubname("答对3题/共3题");
		c.saveToAnser(done);
		s.setUser(other);
		assertEquals("答对2题/共3题", AppContext.getAppContext().getComponent(RecordService.class).getAnswerRecord(done.getId()));
	}

	@Test
	public void submitRules() throws Exception {
		paper(R.id.select_chapter_btnChapterPractice, 1, 1);
		Activity tp = open(UITestPager.class);
		View p2 = page(tp, 2);
		// With nothing answered, submitting only shows the no-answer notice and no result screen
		// opens.
		p2.findViewById(R.id.btn_t_submit).performClick();
		assertEquals("您还没对任何一题做答，请答题后再提交。", dialog());
		text(p2, "正确").performClick();
		p2.findViewById(R.id.btn_t_submit).performClick();
		// With an answer given, the trial notice comes first, then the unanswered count.
		assertEquals("您目前试用的是考试宝典部分题库，您确定要批阅或前往购买全部试题吗？", dialog());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("您还有2题未作答，请在题卡中查看这些题目，强制交卷请按确定", dialog());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Activity res = open(UITestResult.class);
		// One correct judgement gives 1 of the 8 points.
		assertTrue(shown(res).contains("[得分：1分（总分8分）] [共3题，已做1题，答对1题，答错0题，未做2题]"));
	}

	@Test
	public void paidSubjectTrial() throws Exception {
		// The paid subject, with its database, replaces the free one chosen before the test.
		Fixtures.subjectWithDb(Fixtures.PAID);
		Fixtures.login("demo", "123456"); // logged in: still the trial, the subject not opened
		// Chapter 0's third paper; the trial notice may come after background work, hence the
		// wait.
		paper(R.id.select_chapter_btnChapterPractice, 0, 2);
		assertTrue(Host.waitFor(() -> dialog().equals("试用版只能显示少量试题，如想显示全部试题，请立即充值。")));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(shown(open(UITestPager.class)).contains("[      1/5."));
	}

	@Test
	public void leaveAndResume() throws Exception {
		Fixtures.login("demo", "123456");
		paper(R.id.select_chapter_btnChapterPractice, 1, 1);
		Activity tp = open(UITestPager.class);
		text(page(tp, 2), "错误").performClick();
		((ViewPager) tp.findViewById(R.id.test_pager)).setCurrentItem(2);
		// The back key asks for confirmation before the pager closes.
		tp.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("您确定退出答题界面吗？", dialog());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(tp.isFinishing());
		Activity sel = Host.launch(new Intent(RuntimeEnvironment.getApplication(), UISelectChapter.class));
		sel.findViewById(R.id.select_chapter_btnChapterPractice).performClick();
		// The unfinished practice left above is offered for resumption.
		assertEquals("是否恢复到您上次未完成的练习？", dialog());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Activity tp2 = open(UITestPager.class);
		// The resumed pager returns to item 2, where the user left, with the earlier choice kept.
		assertEquals(2, ((ViewPager) tp2.findViewById(R.id.test_pager)).getCurrentItem());
		assertTrue(shown(tp2).contains("[您的选择：B（答错了）] [正确答案：A]"));
		sel.findViewById(R.id.select_chapter_btnChapterPractice).performClick();
		assertEquals("是否恢复到您上次未完成的练习？", dialog());
		// Declining goes straight to the category screen.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		open(UIChapterCategory.class);
		sel.findViewById(R.id.select_chapter_btnChapterPractice).performClick();
		open(UIChapterCategory.class);
		// After a decline the offer is not made again, so no dialog is showing.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void expiredPreLoginCacheIsCleared() throws Exception {
		Fixtures.login("demo", "123456");
		AppContext ac = AppContext.getAppContext();
		// The cache file for key "old" is created with the flag true; its time is set to 1000 ms
		// after the epoch, older than any expiry.
		File old = FileUtils.buildFile(DiskCacheUtil.buidCacheKey(ac, "old", true), false);
		assertTrue(old.createNewFile() && old.setLastModified(1000)); // its time is up
		DiskCacheUtil.LAST_TIME_EXPIRE = -1; // as in a new process
		// The expiry pass deletes that file.
		DiskCacheUtil.expireCache(ac);
		assertFalse(old.exists());
	}

	@Test
	public void learningRecord() throws Exception {
		Fixtures.login("demo", "123456");
		paper(R.id.select_chapter_btnChapterPractice, 1, 0);
		Activity tp = open(UITestPager.class);
		// A correct answer, so the resumed record shows it as right.
		text(page(tp, 1), "44%").performClick();
		tp.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		home("学习记录");
		Activity rec = open(UILearnRecord.class);
		assertTrue(shown(rec).contains("[【练习模式】  第一节 数学运算]"));
		ListView lv = rec.findViewById(R.id.lv_record);
		// Opening a record restores the pager with its saved answers.
		lv.performItemClick(null, 0, 0);
		Activity tp2 = open(UITestPager.class);
		assertTrue(shown(tp2), shown(tp2).contains("[您答对了] [正确答案：D]"));
		// A long press on the record asks before deleting it.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		assertEquals("你确定删除该记录吗？", dialog());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(shown(rec).endsWith("[暂无学习记录]"));
	}

	@Test
	public void mockExamRules() throws Exception {
		// Not logged in, the mock exam first shows the trial notice; after it, a second click
		// opens the pager.
		UISubjectCenter home = home("模拟考试");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		click(home, "模拟考试");
		Activity tp = open(UITestPager.class);
		assertTrue(Host.waitFor(() -> Host.screen(tp).startsWith("UITestPager: [返回] [模拟考试] [更多] [00:0")));
		// The trial exam has five questions, and the card shows a single-choice group.
		assertTrue(shown(tp).contains("1/5."));
		more(tp, R.id.btn_t_card);
		assertTrue(shown(open(UITestCardTab.class)).contains("[全部试题] [未答题] [单项选择题] [1]"));
		Activity sel = Host.launch(new Intent(RuntimeEnvironment.getApplication(), UISelectExam.class));
		sel.findViewById(R.id.select_exam_btnSimulationExam).performClick();
		Activity ex = open(UIExamination.class);
		// Every subject starts selected, so this toggle clears them and the next click only shows
		// a toast.
		ex.findViewById(R.id.btnSelectAll).performClick();
		ex.findViewById(R.id.btnSelect).performClick();
		assertEquals("您还没有选择科目，请您至少选择一项科目。", ShadowToast.getTextOfLatestToast());
		ex.findViewById(R.id.btnSelectAll).performClick();
		// Reselects all and asks for the question types, which have not arrived yet.
		ex.findViewById(R.id.btnSelect).performClick();
		ex.findViewById(R.id.btnSelect).performClick(); // 开始考试 before the question types have come
		assertEquals("您还没有设置考试的题数", ShadowToast.getTextOfLatestToast());
		// The paid subject has no database here, and its mock exam is refused with a dialog.
		Fixtures.subject(Fixtures.PAID);
		sel.findViewById(R.id.select_exam_btnSimulationExam).performClick();
		assertEquals("试用版不能使用该功能，如想使用此功能，请立即充值。感谢您的使用！", dialog());
	}

	@Test
	public void pagerPromptAndSettings() throws Exception {
		paper(R.id.select_chapter_btnChapterPractice, 1, 1);
		Activity tp = open(UITestPager.class);
		// Opening the pager starts the prompt screen and then the page-scan screen, in that order.
		Activity prompt = open(UITopicprompt.class);
		assertTrue(shown(prompt).contains("[第1题至第1题，共1题] [一、每题有两个或两个以上正确答案，多选、少选均不得分。]"));
		prompt.findViewById(R.id.topicPrompt_layout).performClick();
		assertTrue(prompt.isFinishing());
		Activity scan = open(UIPageScan.class);
		// Dismissing the page-scan screen stores "1" in page_scan; the check at the end shows the
		// screen is not started again.
		scan.findViewById(R.id.ivPageScan).performClick();
		assertEquals("1", AppContext.getAppContext().getProperty("page_scan"));
		more(tp, R.id.btn_t_setting);
		Activity set = open(UISoftwareSetup.class);
		((CheckBox) set.findViewById(R.id.softwareSetup_cbNight)).setChecked(true);
		// Night mode changes the open pager's page background at once.
		assertEquals(Color.parseColor("#1a2131"), ((ColorDrawable) page(tp, 1).getBackground()).getColor());
		((CheckBox) set.findViewById(R.id.softwareSetup_cbScreen)).setChecked(true);
		// Keep-screen is switched on here; the wake lock check below relies on it.
		set.findViewById(R.id.softwareSetup_lltFontSize).performClick();
		Activity font = open(UIFontSize.class);
		((RadioButton) font.findViewById(R.id.fontsize_radio5)).setChecked(true);
		font.findViewById(R.id.FrontSize_btnSave).performClick();
		TextView title = page(tp, 1).findViewById(R.id.itemTestPagerSub_tvTitle);
		// The fifth font size gives 22 sp, that is 22 × scaledDensity pixels, within 0.1.
		assertEquals(22 * tp.getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.1);
		paper(R.id.select_chapter_btnChapterPractice, 0, 0);
		Activity tp2 = open(UITestPager.class);
		// A newly opened pager keeps the keep-screen setting by holding a wake lock, and keeps the
		// saved font size.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(22 * tp.getResources().getDisplayMetrics().scaledDensity,
				((TextView) page(tp2, 1).findViewById(R.id.itemTestPagerSub_tvTitle)).getTextSize(), 0.1);
		Intent i;
		// Drains every intent still queued; none of them may be for the page-scan screen.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			assertNotEquals(UIPageScan.class.getName(), i.getComponent().getClassName());
	}
}
