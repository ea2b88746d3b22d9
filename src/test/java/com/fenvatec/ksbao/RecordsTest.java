/*
 * Drives the wrong-question redo, favourites, ranking, search and statistics screens end to end
 * under Robolectric: real activities are launched and clicked through Host, and controller calls
 * go through Fixtures.reply, which hands each call a handler and returns the Message it gets.
 * setUp picks the free subject, logs in as demo and removes ids 1001 to 1011 from both the wrong
 * and favourite lists. answer() then builds wrong or right records by fetching a chapter paper and
 * submitting it. home(), tap(), menu() and confirm() walk the grid, lists, context menus and
 * dialogs. Assertions read the bracketed screen text from Host.screen, using Host.waitFor wherever
 * a load finishes later.
 */
package com.fenvatec.ksbao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.ExamMode;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.bean.Topic;
import com.fenvatec.ksbao.controller.ExamController;
import com.fenvatec.ksbao.controller.UserController;
import com.fenvatec.ksbao.service.http.HttpFactory;
import com.fenvatec.ksbao.ui.UISubjectCenter;
import com.fenvatec.ksbao.ui.UITestRankingWrong;
import com.fenvatec.ksbao.ui.widget.MyDialog;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: wrong-question redo and removal, favourites, rankings, finding questions, statistics. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
	/**
	 * Subject and login come first, so both removal calls run with demo's session; the ids go as
	 * one comma-separated string.
	 */
	@Before
	public void setUp() throws Exception {
		Fixtures.subjectWithDb(Fixtures.FREE);
		Fixtures.login("demo", "123456");
		String all = "1001,1002,1003,1004,1005,1006,1007,1008,1009,1010,1011"; // demo's lists start empty
		Fixtures.reply(h -> exam().getRemoveWrongRedoTest(all, h));
		Fixtures.reply(h -> exam().getRemoveMyCollection(all, h));
	}

	/**
	 * Looked up from the app context on every call, so each helper and test reaches the same
	 * registered controller.
	 */
	private static ExamController exam() {
		return AppContext.getAppContext().getComponent(ExamController.class);
	}

	/** Answers every question of a chapter paper wrong (or right) and submits it, as the pager does, so many times. */
	private static void answer(int paperId, boolean right, int times) {
		// Test kind 1 with a paper id asks getTestTopic for that chapter paper; its topic list is
		// read only after Fixtures.reply has returned.
		ExamPaper p = new ExamPaper();
		p.setId(paperId);
		p.setTestKind(1);
		Fixtures.reply(h -> exam().getTestTopic(p, h));
		for (Topic t : p.getTopicList()) {
			// A wrong answer is the fixed reply "Z"; a right one copies the topic's own answer.
			t.setReplay(right ? t.getAnswer() : "Z");
		}
		// Start, end and reply date are all now, so the records land in the memory curve's "1天内"
		// group that wrongRedo and wrongRedoRules look at.
		p.setReplyStartTime(new Date());
		p.setReplyEndTime(new Date());
		p.setReplyDate(new Date());
		// The same filled paper is submitted times times; rankings passes 30 to raise one paper's
		// wrong count above the others.
		for (int i = 0; i < times; i++) {
			Fixtures.reply(h -> {
				try {
					exam().assembleSubmitJson(p, h);
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			});
		}
	}

	private static void answer(int paperId, boolean right) {
		answer(paperId, right, 1);
	}

	/** Clicks the home grid's entry with this label; returns the screen it opened (null: none). */
	private static Activity home(String label) {
		// A fresh subject center is launched on every call, so each click starts from the home
		// grid.
		Activity home = Host.launch(new Intent(AppContext.getAppContext(), UISubjectCenter.class));
		GridView g = home.findViewById(R.id.gridview);
		// Draining every intent already started leaves the queue empty, so Host.follow returns
		// null when the grid click starts nothing, as wrongRedoRules expects once logged out.
		while (shadowOf(home).getNextStartedActivity() != null) {
			continue; // what the home screen started by itself (the tutorial) is not the grid's
		}
		// The position comes from row() by label; the view argument is null and the id 0.
		g.performItemClick(null, row(g, label), 0);
		return Host.follow(home);
	}

	/** The current tab's activity of an ActivityGroup screen. */
	private static Activity tab(Activity group) {
		// Each tab of an ActivityGroup is its own child activity, so tab lists must be looked up
		// on the current child, not on the group.
		return ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
	}

	private static String shown(Activity a) {
		// Settling first lets pending loads finish, so the returned text shows their result.
		Host.settle();
		return Host.screen(a);
	}

	/**
	 * Depth-first: true at the first TextView whose text contains s, so a short prefix such as
	 * "他做事一向" matches a whole question row.
	 */
	private static boolean has(View v, String s) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(s)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (has(((ViewGroup) v).getChildAt(i), s)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The position of the list row showing this text. */
	private static int row(android.widget.AdapterView<?> lv, String s) {
		// Only attached children are searched, so the row must be on screen; the child index is
		// turned into an adapter position, e.g. child 2 with first visible position 3 gives 5.
		Host.settle();
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (has(lv.getChildAt(i), s)) {
				return lv.getFirstVisiblePosition() + i;
			}
		}
		throw new AssertionError("no row " + s);
	}

	/** Taps the row showing this text; returns the screen it opened. */
	private static Activity tap(Activity a, int list, String s) {
		ListView lv = a.findViewById(list);
		int i = row(lv, s);
		// The child view is found again by subtracting the first visible position from the adapter
		// position.
		lv.performItemClick(lv.getChildAt(i - lv.getFirstVisiblePosition()), i, i);
		return Host.follow(a);
	}

	/** Long-presses the row showing this text and picks the context menu's entry. */
	private static void menu(Activity a, int list, String s, int entry) {
		ListView lv = a.findViewById(list);
		// Fails the test when the list opens no context menu for that row.
		assertTrue(lv.showContextMenuForChild(lv.getChildAt(row(lv, s) - lv.getFirstVisiblePosition())));
		Host.settle();
		// entry is the menu item's index: removeWrong and favourites pick 1, which asks for a
		// removal confirmation; findQuestions picks 0, after which the question is among the
		// favourites.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry);
		Host.settle();
	}

	/** Presses the latest dialog's positive button. */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Settling after the click lets the button's work, and any toast or dialog it brings, show
		// before the next assertion.
		Host.settle();
	}

	/**
	 * Unchecked cast of the reply's obj; the tests only look for "共N题" counts in its toString.
	 */
	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> favs() {
		return (List<Map<String, String>>) Fixtures.reply(h -> exam().getMyCollectionList(h)).obj;
	}

	/**
	 * Clicks the TextView whose text equals s, descending into the first child whose subtree
	 * contains s; text that is only contained, never equal, gets no click.
	 */
	private static void click(View root, String s) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(s)) {
			root.performClick();
			return;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			if (has(((ViewGroup) root).getChildAt(i), s)) {
				click(((ViewGroup) root).getChildAt(i), s);
				return;
			}
		}
	}

	@Test
	public void wrongRedo() throws Exception {
		// Papers 111 and 121 give one wrong set in each chapter, so both chapter rows appear.
		answer(111, false);
		answer(121, false);
		Activity w = home("错题重做");
		assertTrue(Host.waitFor(() -> Host.screen(w).contains("[第一章 言语理解与表达] [共")));
		assertTrue(shown(w), shown(w).startsWith("UIWrongRedo: [返回] [错题重做] [返回] [章节错题] [记忆曲线] [高频错题]"));
		assertTrue(shown(w).contains("[第二章 数量关系与判断推理] [共"));
		GridView tabs = w.findViewById(R.id.tabGrid_gvTopBar);
		// Position 1 is rendered into the view made for position 0, so the adapter must rebind a
		// recycled cell with the second tab's label.
		assertEquals("记忆曲线", ((TextView) tabs.getAdapter().getView(1, tabs.getAdapter().getView(0, null, tabs), tabs)).getText().toString()); // a recycled cell
		tabs.performItemClick(null, 1, 1);
		assertTrue(Host.waitFor(() -> Host.screen(w).contains("[1天内] [共")));
		// The fresh wrong answers must fall into the one-day group, so its count may not be zero.
		assertFalse(shown(w).contains("[1天内] [共0题]"));
		tabs.performItemClick(null, 2, 2);
		assertTrue(Host.waitFor(() -> Host.screen(w).contains("[错3次及以上] [共")));
		tabs.performItemClick(null, 0, 0);
		assertTrue(Host.waitFor(() -> Host.screen(w).contains("[第一章 言语理解与表达] [共")));
		Activity list = tap(tab(w), R.id.uiWrongReDoSub_listView, "第一章 言语理解与表达");
		assertTrue(Host.waitFor(() -> Host.screen(list).contains("答案：")));
		assertTrue(shown(list), shown(list).startsWith("UIWrongRedoTestList: [返回] [第一章 言语理解与表达] [批量移除] [1、他做事一向____"));
		assertTrue(shown(list).contains("[答案：雷厉风行]") && shown(list).endsWith("[上一页] [1/1页] [做本页] [下一页]"));

		// "做本页" opens the pager on this page's questions; one choice is picked, the paper handed
		// in and the dialog confirmed.
		list.findViewById(R.id.testList_btnDoThisPage).performClick();
		Activity tp = Host.follow(list);
		assertTrue(shown(tp), shown(tp).startsWith("UITestPager: [返回] [错题重做] [更多] [一、每题有A、B、C、D四个备选答案"));
		click(tp.findViewById(R.id.test_pager), "优柔寡断");
		click(tp.findViewById(R.id.test_pager), "交卷");
		Host.settle();
		confirm();
		// Waiting for the pager to start its result screen shows the submission is done before the
		// list's adapter is captured.
		assertTrue(Host.waitFor(() -> shadowOf(tp).peekNextStartedActivity() != null));
		Object before = ((ListView) list.findViewById(R.id.testList_lvTests)).getAdapter();
		tp.finish();
		// Closing the pager must make the list reload; a new adapter instance is how the reload is
		// seen.
		assertTrue(Host.waitFor(() -> ((ListView) list.findViewById(R.id.testList_lvTests)).getAdapter() != before));
	}

	@Test
	public void removeWrong() throws Exception {
		// Only paper 122 is answered, so the second chapter holds just that paper's questions.
		answer(122, false);
		Activity w = home("错题重做");
		assertTrue(Host.waitFor(() -> Host.screen(w).contains("[第二章 数量关系与判断推理] [共")));
		Activity list = tap(tab(w), R.id.uiWrongReDoSub_listView, "第二章 数量关系与判断推理");
		assertTrue(Host.waitFor(() -> Host.screen(list).contains("答案：")));
		assertTrue(shown(list).contains("“所有的鸟都会飞”与“有的鸟不会飞”是矛盾关系。"));
		// Item 1 of the row's context menu asks before removing the single wrong question.
		menu(list, R.id.testList_lvTests, "“所有的鸟都会飞”", 1);
		assertEquals("你确定要移除错题吗？（移除后将不可恢复）", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		confirm();
		assertTrue(Host.waitFor(() -> !Host.screen(list).contains("“所有的鸟都会飞”")));
		assertTrue(shown(list).contains("简述类比推理题的一般解题思路。"));

		list.findViewById(R.id.allTitleTwoBtn_btnBatchRemov).performClick();
		Activity rm = Host.follow(list);
		assertTrue(Host.waitFor(() -> Host.screen(rm).contains("答案：")));
		// The batch screen starts with nothing chosen, shown as "[移除(0)]".
		assertTrue(shown(rm), shown(rm).startsWith("UIWrongRedoRemoveTest: [返回] [批量移除] [全选]") && shown(rm).endsWith("[移除(0)]"));
		rm.findViewById(R.id.removeTest_btnRemove).performClick();
		// Pressing remove with nothing chosen gives only a toast, no dialog.
		assertEquals("您还没有选择题目", ShadowToast.getTextOfLatestToast());
		tap(rm, R.id.removeTest_lvTests, "简述类比推理题");
		assertTrue(shown(rm).endsWith("[移除(1)]"));
		// In the removal screen this button id selects all, and its label turns to "取消全选".
		rm.findViewById(R.id.allTitleTwoBtn_btnBatchRemov).performClick();
		assertTrue(shown(rm).contains("[取消全选]"));
		rm.findViewById(R.id.removeTest_btnRemove).performClick();
		confirm();
		// Removing every remaining question finishes both the removal and the list screens, and
		// the chapter leaves the redo screen.
		assertTrue(Host.waitFor(() -> rm.isFinishing() && list.isFinishing()));
		assertTrue(Host.waitFor(() -> !Host.screen(w).contains("第二章")));
	}

	@Test
	public void favourites() throws Exception {
		// setTopicFav takes no handler, so the test waits on favs() until chapter one shows 3
		// questions; 1009 lands in the second chapter.
		for (int aid : new int[] { 1001, 1003, 1005, 1009 }) {
			exam().setTopicFav(true, aid);
		}
		assertTrue(Host.waitFor(() -> favs().toString().contains("共3题")));
		Activity c = home("我的收藏");
		assertTrue(Host.waitFor(() -> Host.screen(c).contains("[第一章 言语理解与表达] [共3题]")));
		assertTrue(shown(c).startsWith("UIMyCollection: [返回] [我的收藏] [返回]") && shown(c).contains("[第二章 数量关系与判断推理] [共"));
		Activity list = tap(c, R.id.my_collection_list, "第一章 言语理解与表达");
		assertTrue(Host.waitFor(() -> Host.screen(list).contains("答案：")));
		assertTrue(shown(list), shown(list).startsWith("UIWrongRedoTestList: [返回] [第一章 言语理解与表达] [批量移除] [1、他做事一向____"));
		assertTrue(shown(list).contains("[3、阅读理解题的主旨往往出现在文段的首句或尾句。] [答案：正确]"));

		// Tapping a row opens the pager on that question, which offers "取消收藏".
		Activity tp = tap(list, R.id.testList_lvTests, "他做事一向");
		assertTrue(shown(tp), shown(tp).startsWith("UITestPager: [返回] [我的收藏] [更多]") && shown(tp).contains("[取消收藏]"));
		click(tp.findViewById(R.id.test_pager), "取消收藏");
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		// Closing the pager makes the list reload without the cancelled question.
		tp.finish();
		assertTrue(Host.waitFor(() -> !Host.screen(list).contains("他做事一向")));

		menu(list, R.id.testList_lvTests, "下列成语中", 1);
		assertEquals("你确定要取消该题的收藏吗？（取消后将不可恢复）", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		confirm();
		assertEquals("收藏取消成功", ShadowToast.getTextOfLatestToast());
		// Robolectric's SystemClock.sleep(500) passes at once, so the listener's reload may overtake the cancel: reload after it
		assertTrue(Host.waitFor(() -> !favs().toString().contains("共2题")));
		ReflectionHelpers.callInstanceMethod(list, "getTestsList");
		assertTrue(Host.waitFor(() -> !Host.screen(list).contains("下列成语中") && Host.screen(list).contains("阅读理解题")));

		list.findViewById(R.id.allTitleTwoBtn_btnBatchRemov).performClick();
		Activity rm = Host.follow(list);
		assertTrue(Host.waitFor(() -> Host.screen(rm).contains("答案：")));
		// Choosing the last chapter-one favourite and confirming removes the chapter: the list
		// finishes and only chapter two stays on the collection screen.
		tap(rm, R.id.removeTest_lvTests, "阅读理解题");
		rm.findViewById(R.id.removeTest_btnRemove).performClick();
		assertEquals("你确定要移除(1)题吗？（移除后将不可恢复）", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		confirm();
		assertTrue(Host.waitFor(() -> list.isFinishing()));
		assertTrue(Host.waitFor(() -> !Host.screen(c).contains("第一章") && Host.screen(c).contains("第二章")));
		assertFalse(favs().toString().contains("第一章"));
	}

	@Test
	public void rankings() throws Exception {
		answer(112, false, 30); // wrong more often than the others in these tests, and not of the first type
		answer(111, false);
		exam().setTopicFav(true, 1009);
		Activity r = home("试题排行");
		assertTrue(Host.waitFor(() -> Host.screen(r).contains("答案：")));
		// "[ 1/1]" is the page indicator: every ranked question fits on one page.
		assertTrue(shown(r), shown(r).startsWith("UITestRanking: [返回] [试题排行] [返回] [错题排行] [收藏排行] [ 1/1] [1、"));
		assertTrue(shown(r).contains("他做事一向____，从不拖泥带水。] [答案：雷厉风行]"));
		int often = shown(r).indexOf("阅读理解题的主旨"), once = shown(r).indexOf("他做事一向"); // by count, not by type
		// The paper answered wrong 30 times must rank above the one answered wrong once.
		assertTrue(shown(r), often >= 0 && often < once);
		Activity tp = tap(tab(r), R.id.testTankingSub_lvTests, "他做事一向");
		// Questions opened from a ranking are only browsed, not answered.
		assertEquals(ExamMode.Browse, tp.getIntent().getSerializableExtra("examMode"));
		assertTrue(shown(tp), shown(tp).startsWith("UITestPager: [返回] [错题排行] [更多]") && shown(tp).contains("他做事一向____，从不拖泥带水。] [优柔寡断] [雷厉风行] [瞻前顾后] [按部就班] [正确答案：B]"));
		((GridView) r.findViewById(R.id.tabGrid_gvTopBar)).performItemClick(null, 1, 1);
		// The favourites tab ranks the question 1009 that was marked above.
		assertTrue(Host.waitFor(() -> Host.screen(r).contains("“所有的鸟都会飞”与“有的鸟不会飞”是矛盾关系。] [答案：正确]")));
		tab(r).findViewById(R.id.text_page).performClick();
		// With a single page, tapping the page text opens no page-jump MyDialog.
		assertFalse(ShadowDialog.getLatestDialog() instanceof MyDialog);
		answer(122, false); // ranked: a type again after others, on its test card in its own type's group
		// The wrong-ranking screen is launched on its own here, without the tab host.
		Activity w = Host.launch(new Intent(AppContext.getAppContext(), UITestRankingWrong.class));
		assertTrue(Host.waitFor(() -> Host.screen(w).contains("答案：")));
		Activity tp2 = tap(w, R.id.testTankingSub_lvTests, "阅读理解题的主旨");
		// The title's right button opens a popup whose test-card button opens the card screen.
		tp2.findViewById(R.id.custom_title_right_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_t_card).performClick();
		ViewGroup card = Host.follow(tp2).findViewById(R.id.test_cart_container);
		for (int i = 0; i < card.getChildCount(); i++) { // each question in its own type's group
			// Each group's title must equal the style of every question in its grid.
			GridView g = card.getChildAt(i).findViewById(R.id.grid_test_card);
			for (int j = 0; j < g.getAdapter().getCount(); j++)
				assertEquals(((TextView) card.getChildAt(i).findViewById(R.id.tv_title)).getText().toString(), ((Topic) g.getAdapter().getItem(j)).getStyle());
		}
	}

	@Test
	public void findQuestions() throws Exception {
		Activity f = home("找试题");
		assertTrue(shown(f).startsWith("UILookForQuestions: [返回] [查找试题] [返回] [搜索]"));
		Button search = f.findViewById(R.id.button1);
		EditText kw = f.findViewById(R.id.searchQuestions_etKeyword);
		// Empty keyword, then a single character, then a word with no hits: each gives its own
		// toast and no list.
		search.performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		kw.setText("游");
		search.performClick();
		assertEquals("关键字不得少于2个汉字", ShadowToast.getTextOfLatestToast());
		kw.setText("外星人");
		search.performClick();
		// The no-result toast comes after the search replies, so it is waited for.
		assertTrue(Host.waitFor(() -> "亲，我已经很努力地找了还是没有找到相关结果！".equals(ShadowToast.getTextOfLatestToast())));
		kw.setText("游客");
		search.performClick();
		assertTrue(Host.waitFor(() -> Host.screen(f).contains("答案：")));
		assertTrue(shown(f), shown(f).startsWith("UILookForQuestions: [返回] [\"游客\"已查到1题] [返回] [游客] [搜索] [某市去年共接待游客800万人次"));
		assertTrue(shown(f).endsWith("[上一页] [1/1页] [下一页] [练习]"));
		// With one page, both page buttons answer with a toast only.
		f.findViewById(R.id.fav_btnPrePage).performClick();
		assertEquals("已经是最前页", ShadowToast.getTextOfLatestToast());
		f.findViewById(R.id.fav_btnNextPage).performClick();
		assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
		// "练习" opens the found questions in the pager in Browse mode.
		f.findViewById(R.id.fav_btnPractice).performClick();
		Activity tp = Host.follow(f);
		assertEquals(ExamMode.Browse, tp.getIntent().getSerializableExtra("examMode"));
		assertTrue(shown(tp).contains("某市去年共接待游客800万人次"));
		menu(f, R.id.search_listView, "某市去年", 0);
		assertTrue(Host.waitFor(() -> {
			// Polls the favourites content until question 1004 appears, showing menu item 0 marked
			// it.
			ExamPaper fav = (ExamPaper) Fixtures.reply(h -> exam().getMyCollectionContent("11", 1, h)).obj;
			return fav != null && fav.getTopicList().stream().anyMatch(t -> t.getAid() == 1004);
		}));
	}

	@Test
	public void statistics() throws Exception {
		// All four papers answered wrong: completion 100% and accuracy 0% for the total and for
		// each chapter.
		for (int paper : new int[] { 111, 112, 121, 122 }) {
			answer(paper, false);
		}
		Activity st = home("统计分析");
		assertTrue(Host.waitFor(() -> Host.screen(st).contains("%")));
		assertEquals("UIStatisticalAnalysis: [返回] [统计分析] [返回] [章节] [完成度] [正确率] [总进度] [100.0%] [0.0%] [第一章 言语理解与表达] [100.0%] [0.0%]"
				+ " [第二章 数量关系与判断推理] [100.0%] [0.0%]", shown(st));
		// Answering chapter one's papers right lifts its accuracy to 100%, while the total lies
		// between, as chapter two is still all wrong.
		answer(111, true);
		answer(112, true);
		Activity again = home("统计分析");
		assertTrue(Host.waitFor(() -> Host.screen(again).contains("%")));
		assertTrue(shown(again), shown(again).contains("[总进度] [100.0%] [45.5%] [第一章 言语理解与表达] [100.0%] [100.0%]"));
	}

	@Test
	public void wrongRedoRules() throws Exception {
		answer(111, false);
		Activity w = home("错题重做");
		GridView tabs = w.findViewById(R.id.tabGrid_gvTopBar);
		tabs.performItemClick(null, 1, 1);
		// Records made now all fall in the one-day group, so the two-day group is empty.
		assertTrue(Host.waitFor(() -> Host.screen(w).contains("[2天内] [共0题]")));
		// Tapping an empty group gives a toast and opens no list.
		tap(tab(w), R.id.uiWrongReDoSub_listView, "2天内");
		assertEquals("2天内没有错题", ShadowToast.getTextOfLatestToast());
		Activity list = tap(tab(w), R.id.uiWrongReDoSub_listView, "1天内");
		assertTrue(Host.waitFor(() -> Host.screen(list).contains("答案：")));
		assertTrue(shown(list).startsWith("UIWrongRedoTestList: [返回] [1天内] [批量移除]") && shown(list).contains("[1/1页]"));
		// With a single page, the page-number button shows no new dialog, so the latest dialog
		// stays the same.
		Object last = ShadowDialog.getLatestDialog();
		list.findViewById(R.id.testList_btnPageNum).performClick();
		assertSame(last, ShadowDialog.getLatestDialog());

		HttpFactory.remvoeCookie(); // the server no longer knows the session
		// With the session gone, each of the three tabs must toast "请先登录" and leave no dialog
		// showing.
		for (int i = 0; i < 3; i++) {
			Host.resetToasts();
			tabs.performItemClick(null, i, i);
			assertTrue(Host.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast())
					&& ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing())));
		}
		AppContext.getAppContext().getComponent(UserController.class).logout();
		// Once logged out, the grid opens no screen; the first try shows the trial alert, and
		// after that both login-only jobs show the login-required alert.
		assertNull(home("错题重做"));
		assertEquals("试用版只能显示少量试题，如想显示全部试题，请立即登录。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		for (String job : new String[] { "错题重做", "我的收藏" }) {
			assertNull(home(job));
			assertEquals("该功能需要登录后才能使用，请登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
	}

	@Test
	public void wrongRedoPages() throws Throwable {
		Fixtures.withLaterBatches(this::wrongPages); // more than a page (20) of questions in the free subject's second chapter
	}

	/**
	 * Run inside withLaterBatches, so the subject is chosen again here rather than relying on
	 * setUp's choice.
	 */
	private void wrongPages() throws Exception {
		Fixtures.subjectWithDb(Fixtures.FREE);
		answer(124, false);
		Activity w = home("错题重做");
		// Paper 124 yields 21 wrong questions; with 20 per page that makes 2 pages, the second
		// starting at "21、".
		assertTrue(Host.waitFor(() -> Host.screen(w).contains("[第二章 数量关系与判断推理] [共21题]")));
		Activity list = tap(tab(w), R.id.uiWrongReDoSub_listView, "第二章 数量关系与判断推理");
		assertTrue(Host.waitFor(() -> Host.screen(list).contains("答案：")));
		assertTrue(shown(list).endsWith("[上一页] [1/2页] [做本页] [下一页]"));
		list.findViewById(R.id.testList_btnPrePage).performClick();
		assertEquals("这已经是第一页", ShadowToast.getTextOfLatestToast());
		ListView lv = list.findViewById(R.id.testList_lvTests);
		Object page1 = lv.getAdapter().getItem(0);
		list.findViewById(R.id.testList_btnNextPage).performClick();
		assertTrue(Host.waitFor(() -> lv.getAdapter().getItem(0) != page1 && Host.screen(list).contains("[2/2页]")));
		assertTrue(shown(list), shown(list).startsWith("UIWrongRedoTestList: [返回] [第二章 数量关系与判断推理] [批量移除] [21、"));
		list.findViewById(R.id.testList_btnNextPage).performClick();
		assertEquals("这已是最后一页", ShadowToast.getTextOfLatestToast());
		list.findViewById(R.id.testList_btnPageNum).performClick();
		AlertDialog jump = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("快速翻页", shadowOf(jump).getTitle());
		((EditText) jump.findViewById(R.id.dialogEditText_etNumber)).setText("1");
		confirm();
		assertTrue(Host.waitFor(() -> Host.screen(list).contains("[1/2页]") && lv.getAdapter().getCount() == 20));
		list.findViewById(R.id.testList_btnNextPage).performClick();
		assertTrue(Host.waitFor(() -> Host.screen(list).contains("[2/2页]")));
		list.findViewById(R.id.testList_btnPrePage).performClick();
		assertTrue(Host.waitFor(() -> Host.screen(list).contains("[1/2页]") && lv.getAdapter().getCount() == 20));
	}
}
