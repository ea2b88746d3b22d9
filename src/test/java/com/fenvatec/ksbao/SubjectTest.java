package com.fenvatec.ksbao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.NamedList;
import com.fenvatec.ksbao.bean.SubjectCenterInfo;
import com.fenvatec.ksbao.bean.UpdateInfo;
import com.fenvatec.ksbao.bean.UpdateList;
import com.fenvatec.ksbao.controller.UpdateController;
import com.fenvatec.ksbao.service.TestDBService;
import com.fenvatec.ksbao.ui.UILogin;
import com.fenvatec.ksbao.ui.UIMessage;
import com.fenvatec.ksbao.ui.UINoticePemt;
import com.fenvatec.ksbao.ui.UISubjectCategory;
import com.fenvatec.ksbao.ui.UISubjectCenter;
import com.fenvatec.ksbao.ui.UITutorial;
import com.fenvatec.ksbao.ui.UIUpdate;
import com.fenvatec.ksbao.util.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubjectTest {
	private static AppContext ctx() {
		return AppContext.getAppContext();
	}

	/**
	 * Gives Host.waitFor up to three rounds before failing, so a slow step gets three waits' worth
	 * of time rather than one.
	 */
	private static void await(BooleanSupplier done) {
		for (int i = 0; i < 3; i++) {
			if (Host.waitFor(done)) {
				return;
			}
		}
		fail("timed out");
	}

	/** Clicks the list row whose item is named so, then waits until the screen shows the text. */
	private static void pick(Activity a, ListView lv, String name, String then) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((NamedList) lv.getAdapter().getItem(i)).getName().equals(name)) {
				// getView with a null convertView gives a fresh row for the click. The position is
				// passed again as the id.
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				// The failure message is the text that never appeared.
				assertTrue(then, Host.waitFor(() -> Host.screen(a).contains(then)));
				return;
			}
		}
		fail(name + " not in the list");
	}

	/** Waits until {@code from} starts an activity of this class, and launches it. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T opened(Activity from, Class<T> cls) {
		Intent[] got = new Intent[1];
		await(() -> {
			// Drains started intents until one of cls turns up. Intents for other classes are
			// dropped on the way, so a later opened() from the same activity cannot find them.
			// got[0] is checked first, so no intent is taken after the match.
			for (Intent i; got[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null;) {
				got[0] = i.getComponent().getClassName().equals(cls.getName()) ? i : null;
			}
			return got[0] != null;
		});
		return (T) Host.launch(got[0]);
	}

	private static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		Host.settle();
	}

	/** Free space on the SD card for the update check, and the network: WiFi or mobile. */
	private static void device(boolean wifi) {
		// Registers 100000 total, free and available blocks, enough that the update check sees
		// room. updateRules later registers 100/10/10 to get the low-space screen.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		ConnectivityManager cm = (ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected network of either type. TYPE_MOBILE is what makes accepting an update ask
		// for confirmation in updateRules.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** UISubjectCategory: top group, category, subject, "记住选择" confirmed: the subject home. */
	private static UISubjectCenter choose(String group, String cate, String subject) throws Exception {
		Host.server();
		return choose(Host.launch(new Intent(RuntimeEnvironment.getApplication(), UISubjectCategory.class)), group, cate, subject);
	}

	private static UISubjectCenter choose(Activity a, String group, String cate, String subject) {
		ListView lv = a.findViewById(R.id.subjectCatrgory_lvCatrgory);
		assertTrue(Host.waitFor(() -> lv.getAdapter() != null));
		// Each pick waits for an entry of the next level. The subject's pick opens the "记住选择"
		// dialog instead of a new level.
		pick(a, lv, group, "[" + cate + "]");
		pick(a, lv, cate, "[" + subject + "]");
		pick(a, lv, subject, "[" + cate + "]");
		// Confirms "记住选择". The subject home is started only after this.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		return opened(a, UISubjectCenter.class);
	}

	/** The subject home's update check after its 2 s delay: the UIUpdate screen with its offer (no toast yet). */
	private static UIUpdate update(UISubjectCenter c) {
		// Runs main-looper work posted up to 2 s ahead, which includes the home's delayed update
		// check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Kept so the wait below needs a new dialog. ProgressDialog is an AlertDialog, so the
		// loading spinner is skipped explicitly.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		UIUpdate u = opened(c, UIUpdate.class);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != before && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// Clears earlier toasts so that done() can only match the "更新成功" of this update.
		Host.resetToasts();
		return u;
	}

	/** Waits for "更新成功" and the subject home's "更新数据包" dialog to close (the database reopened). */
	private static void done() {
		// Both conditions are needed because the toast can show before the dialog has closed.
		await(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Downloads the subject's database from its home through UIUpdate, on WiFi. */
	private static UISubjectCenter withDb(String group, String cate, String subject) throws Exception {
		device(true);
		UISubjectCenter c = choose(group, cate, subject);
		update(c);
		// Accepts the update offer shown by update().
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		done();
		return c;
	}

	/**
	 * The intent from the latest open(). It is static and shared by the tests; switchSubject
	 * launches it.
	 */
	private static Intent last;

	/**
	 * Clicks the item of a list or grid whose text is this (a SubjectCenterInfo or side-menu entry); returns the simple
	 * name of the activity it starts (its intent kept in {@code last}) or the message of the dialog it shows.
	 */
	private static String open(AbsListView v, String name) {
		// The empty loop drains intents started earlier, so the first one polled after the click
		// is the click's own.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < v.getAdapter().getCount(); i++) {
			Object o = v.getAdapter().getItem(i);
			// Grid items are SubjectCenterInfo, matched by name. Side-menu items are maps whose
			// "id" is a string resource id. Every matching item is clicked.
			if (name.equals(o instanceof SubjectCenterInfo ? ((SubjectCenterInfo) o).getName() : ctx().getString((Integer) ((Map<?, ?>) o).get("id")))) {
				v.performItemClick(v.getAdapter().getView(i, null, v), i, i);
			}
		}
		String[] got = new String[1];
		await(() -> {
			last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// A started activity wins and is cut to its simple name, e.g. ".ui.UITestPager" gives
			// "UITestPager". Otherwise a new non-progress dialog gives its message. Null keeps the
			// wait going.
			got[0] = last != null ? last.getComponent().getShortClassName().replaceAll(".*\\.", "") : d != before && !(d instanceof ProgressDialog) ? shadowOf(d).getMessage().toString() : null;
			return got[0] != null;
		});
		return got[0];
	}

	/** Types the keyword into UISubjectCategory's search field and presses 搜索. */
	private static void search(Activity a, String keyword) {
		((EditText) a.findViewById(R.id.subjectCatrgory_etKeyword)).setText(keyword);
		a.findViewById(R.id.subjectCatrgory_btnSearch).performClick();
	}

	@Test
	public void chooseSubject() throws Exception {
		Host.server();
		// With no subject chosen yet, the home starts UISubjectCategory.
		UISubjectCenter none = Host.launch(new Intent(RuntimeEnvironment.getApplication(), UISubjectCenter.class)); // no subject yet
		UISubjectCenter c = choose(opened(none, UISubjectCategory.class), "财会经济考试", "会计考试", "初级会计实务");
		assertTrue(Host.screen(c).contains("初级会计实务"));
		assertEquals("KJ_CJKJSW", ctx().getProperty("subject_ename"));
		assertEquals("KJ", ctx().getProperty("cate_ename"));
		assertEquals("KJ_CJKJSW", ctx().getSession().getSubject().getSubname());
	}

	@Test
	public void downloadSubjectDb() throws Exception {
		device(true);
		// Under this default locale, the "[已下载 100.0 %]" check checks that the percentage still
		// keeps a dot.
		Locale.setDefault(Locale.GERMANY); // a device whose decimals take a comma
		// a half-done download of the other subject is not resumed into this one; this one's, already whole, is taken
		Fixtures.subject(Fixtures.PAID);
		Message m = Fixtures.reply(h -> ctx().getComponent(UpdateController.class).checkUpdate(h));
		for (UpdateInfo info : ((UpdateList) m.obj).getList()) {
			// Writes 100 zero bytes at each of the paid subject's download paths, a partial file
			// of the other subject.
			Files.write(FileUtils.buildFile(info.getDownloadPath(), false).toPath(), new byte[100]);
		}
		Fixtures.subject(Fixtures.FREE);
		for (UpdateInfo info : ((UpdateList) Fixtures.reply(h -> ctx().getComponent(UpdateController.class).checkUpdate(h)).obj).getList()) {
			// Fetches the free subject's files whole, so the update can take them as already
			// downloaded.
			try (InputStream in = new URL(info.getUrl()).openStream()) {
				Files.copy(in, FileUtils.buildFile(info.getDownloadPath(), false).toPath());
			}
		}
		UISubjectCenter c = choose("其他", "公务员考试", "行政职业能力测验");
		UIUpdate u = update(c);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("题库更新", shadowOf(d).getTitle());
		// The offer names the subject's database and its 11 questions.
		assertEquals("更新内容：\n  1.行政职业能力测验题库（11道试题）", shadowOf(d).getMessage());
		click(d, AlertDialog.BUTTON_POSITIVE);
		done();
		assertTrue(Host.screen(u).contains("[已下载 100.0 %]"));
		assertTrue(new File(ctx().getAppDataPath() + "QT/QT_GWY_XZZY.db").exists());
		assertTrue(ctx().getComponent(TestDBService.class).getChapterJson().contains("第一章 言语理解与表达"));
	}

	@Test
	public void updateSubjectDb() throws Exception {
		withDb("其他", "公务员考试", "行政职业能力测验");
		TestDBService db = ctx().getComponent(TestDBService.class);
		assertNotNull(db.getTopicByAId(1002));
		// The extra batch is added to the server only for this test. The finally block drops it so
		// later tests see one batch.
		Host.server().addBatch();
		try {
			UISubjectCenter c = Host.launch(new Intent(ctx(), UISubjectCenter.class));
			update(c);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("题库更新", shadowOf(d).getTitle());
			assertEquals("更新内容：\n  1.第2批更新：新增试题2道", shadowOf(d).getMessage());
			click(d, AlertDialog.BUTTON_POSITIVE);
			done();
			assertEquals(2, db.getBatchID());
			assertTrue(db.getChapterJson().contains("第三节 新增练习"));
			assertTrue(db.getTopicByAId(1012).getString("Title").startsWith("甲、乙两人"));
			// Question 1002 is gone after batch 2 is applied.
			assertNull(db.getTopicByAId(1002));
		} finally {
			Host.server().dropBatch();
		}
	}

	@Test
	public void searchSubjects() throws Exception {
		Host.server();
		Activity a = Host.launch(new Intent(RuntimeEnvironment.getApplication(), UISubjectCategory.class));
		search(a, "会计");
		// The whole row as the screen renders it, ending with the registration count.
		await(() -> Host.screen(a).contains("[查找科目] [返回] [会计] [搜索] [初级会计实务] [3580人已注册]"));
		assertFalse(Host.screen(a).contains("行政职业能力测验"));
		ListView lv = a.findViewById(R.id.subjectCatrgory_lvCatrgory);
		pick(a, lv, "初级会计实务", "[查找科目]");
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		opened(a, UISubjectCenter.class);
		assertEquals("KJ_CJKJSW", ctx().getSession().getSubject().getSubname());
		// A single Chinese character is under the two-character minimum. This toast and the next
		// come at once, with no wait.
		search(a, "会");
		assertEquals("关键字不能少于2个汉字", ShadowToast.getTextOfLatestToast());
		// A special character is rejected before any search runs.
		search(a, "会计!");
		assertEquals("关键字不能包含特殊字符和空格", ShadowToast.getTextOfLatestToast());
		// An empty result only comes after the search request, hence the wait.
		search(a, "医学");
		await(() -> "抱歉，没有查到您所要的数据！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void subjectHome() throws Exception {
		device(true);
		UISubjectCenter c = choose("财会经济考试", "会计考试", "初级会计实务");
		assertTrue(Host.screen(c).contains("[2015版初级会计实务 V1.0.0] [章节练习] [模拟考试] [考试指南] [随机练习]"));
		Activity t = opened(c, UITutorial.class);
		t.findViewById(R.id.tutorial_layout).performClick();
		t.findViewById(R.id.tutorial_layout).performClick();
		// Hands the tutorial's result back to the home. The restart and resume that follow are
		// what lead it to start UINoticePemt.
		shadowOf(c).receiveResult(t.getIntent(), shadowOf(t).getResultCode(), null);
		ShadowInstrumentation.getInstrumentation().callActivityOnRestart(c);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(c);
		assertTrue(Host.screen(opened(c, UINoticePemt.class)).contains("本科目题库已更新"));
		c.getLeftButton().performClick();
		Host.settle();
		assertTrue(c.getSlidingMenu().isMenuShowing());
		assertTrue(Host.screen(c).endsWith("[登录] [选择科目] [软件设置] [意见反馈] [充值记录] [关于我们] [使用帮助] [分享] [切换新版] [检查更新] [流量统计]"));
		// A second tap closes the menu again.
		c.getLeftButton().performClick();
		assertFalse(c.getSlidingMenu().isMenuShowing());
		c.findViewById(R.id.umenu_login).performClick();
		Activity login = opened(c, UILogin.class);
		((EditText) login.findViewById(R.id.autoCompleteTVName)).setText("demo");
		((EditText) login.findViewById(R.id.etPassword)).setText("123456");
		login.findViewById(R.id.login).performClick();
		// A successful login starts a new subject home.
		UISubjectCenter c2 = opened(login, UISubjectCenter.class);
		c2.getLeftButton().performClick();
		Host.settle();
		// The new home's menu shows the demo user, who has no subject opened.
		await(() -> Host.screen(c2).contains("[初级会计实务V1.0.0] [章节练习]") && Host.screen(c2).contains("[演示用户] [尚未开通科目] [选择科目]"));
		ImageView face = c2.findViewById(R.id.imageView_head);
		assertTrue(face.isShown());
		assertEquals(R.drawable.center_personal_head, shadowOf(face.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void updateRules() throws Exception {
		// A mobile network, so accepting the offer asks for confirmation with alert_no_wifi.
		device(false);
		update(choose("其他", "公务员考试", "行政职业能力测验"));
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ctx().getString(R.string.alert_no_wifi), shadowOf(d).getMessage());
		click(d, AlertDialog.BUTTON_POSITIVE);
		done();
		// Choosing the same subject again finds its database current.
		update(choose("其他", "公务员考试", "行政职业能力测验"));
		assertEquals("已经是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Only 10 available blocks, so the home opens UIMessage instead of checking for updates.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
		Activity m = opened(Host.launch(new Intent(ctx(), UISubjectCenter.class)), UIMessage.class);
		assertTrue(Host.screen(m).contains("SD卡存储空间不足"));
	}

	@Test
	public void switchSubject() throws Exception {
		UISubjectCenter c = withDb("其他", "公务员考试", "行政职业能力测验");
		ListView menu = c.findViewById(R.id.userMenu_lvMore);
		// The first open shows the trial notice. The second starts UISubjectCategory.
		assertTrue(open(menu, "选择科目").startsWith("试用版只能显示少量试题"));
		assertEquals("UISubjectCategory", open(menu, "选择科目"));
		UISubjectCenter k = choose(Host.launch(last), "财会经济考试", "会计考试", "初级会计实务");
		assertTrue(Host.screen(k).contains("[2015版初级会计实务 V1.0.0]"));
		assertEquals("KJ_CJKJSW", ctx().getProperty("subject_ename"));
		update(k);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		done();
		assertTrue(new File(ctx().getSession().getSubject().getMainDbPath()).getPath().endsWith("KJ/KJ_CJKJSW.db"));
		assertTrue(open(k.findViewById(R.id.gridview), "找试题").startsWith("试用版不能使用该功能"));
	}

	@Test
	public void gridEntries() throws Exception {
		UISubjectCenter c = withDb("其他", "公务员考试", "行政职业能力测验");
		GridView g = c.findViewById(R.id.gridview);
		// The trial notice comes first here as well, before any entry opens.
		assertTrue(open(g, "章节练习").startsWith("试用版只能显示少量试题"));
		String[][] opens = { { "章节练习", "UISelectChapter" }, { "模拟考试", "UITestPager" }, { "考试指南", "UIExamGuideListView" },
				{ "随机练习", "UITestPager" }, { "我的收藏", "该功能需要登录后才能使用，请登录" }, { "我的笔记", "UIMyAllNote" },
				{ "错题重做", "该功能需要登录后才能使用，请登录" }, { "学习记录", "UILearnRecord" }, { "找试题", "UILookForQuestions" },
				{ "试题排行", "UITestRanking" }, { "统计分析", "UIStatisticalAnalysis" }, { "考试资讯", "UIInformationChoose" } };
		for (String[] o : opens) {
			// The entry name is the failure message, so a mismatch names the grid item.
			assertEquals(o[0], o[1], open(g, o[0]));
		}
		assertFalse(Host.screen(c).contains("[激活科目]")); // a free subject
		// Fixtures.login answers what == 1 for the demo account.
		assertEquals(1, Fixtures.login("demo", "123456").what);
		c.getSubjectInfo(); // as on the home's resume: Subject/Info answers a free subject open
		assertTrue(Host.waitFor(() -> c.getTitle().toString().startsWith("行政职业能力测验")));
		assertTrue(ctx().getSession().getSubject().isActivate());
		assertEquals("UIMyCollection", open(g, "我的收藏"));
		assertEquals("UIWrongRedo", open(g, "错题重做"));
		assertEquals("UIExamination", open(g, "模拟考试"));
	}
}
