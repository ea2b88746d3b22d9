/*
 * Drives the subject home's side menu under Robolectric, opening each screen an entry leads to and
 * checking what it shows and which properties it stores. Each test builds a subject through
 * Fixtures, with or without its question database, and launches activities through Host. Screens
 * are followed by reading the shadow's queue of started intents rather than by real navigation.
 * The helpers pick menu rows, press buttons on the latest alert dialog and wait on background
 * work. The AppContext is one shared object, so its properties, components and the app manager's
 * activity stack outlive a test unless the @Before and @After hooks clear them. One test swaps in
 * the Traffic shadow to feed TrafficStats a byte count it controls.
 */
package com.fenvatec.ksbao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.common.ExamHelper;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.service.NetworkService;
import com.fenvatec.ksbao.service.TestDBService;
import com.fenvatec.ksbao.ui.*;
import com.fenvatec.ksbao.util.TimerUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Set;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/** The side menu of the subject home and what it leads to: settings, countdown, about, help, updates, traffic, share. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * The one shared context: properties set here are what the launched activities read, and they
	 * persist from test to test.
	 */
	private final AppContext ctx = AppContext.getAppContext();

	/** The app's own traffic count for its uid (Robolectric answers -1). */
	@Implements(TrafficStats.class)
	public static class Traffic {
		/**
		 * Received bytes reported for any uid; volatile so a write from the test is seen by
		 * whichever thread reads the count.
		 */
		static volatile long bytes;

		@Implementation
		protected static long getUidRxBytes(int uid) {
			return bytes;
		}

		/**
		 * Sent bytes stay 0, so the app's total moves only with the received count in bytes.
		 */
		@Implementation
		protected static long getUidTxBytes(int uid) {
			return 0;
		}
	}

	/**
	 * Also called from tearDown, so each test both starts and ends with no activity held by the
	 * app manager.
	 */
	@Before
	public void noActivitiesLeft() {
		AppManager.getAppManager().AppExit(ctx); // its activity stack is static: earlier tests' activities stay in it
	}

	@After
	public void tearDown() {
		// Drops the NetworkService component from the shared context, so a later test that asks
		// for it gets a new one.
		ctx.uninstComponent(NetworkService.class);
		noActivitiesLeft();
	}

	/** The subject home of a chosen subject, the tutorial and the trial prompt already seen. */
	private UISubjectCenter home(boolean db) throws Exception {
		// Gives the external storage non-zero block counts, so any free-space query made while the
		// home starts sees a usable card instead of Robolectric's empty default.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		if (db) {
			Fixtures.subjectWithDb(Fixtures.FREE);
		} else {
			Fixtures.subject(Fixtures.FREE);
		}
		// Marks the tutorial as done and the trial prompt as seen, so picking a menu entry opens
		// its screen at once; menuGates removes the second property to get the prompt back.
		ctx.setProperty("tutorial", "1");
		ctx.setProperty("tutorial_prompt_update", "true");
		return Host.launch(new Intent(ctx, UISubjectCenter.class));
	}

	/** Picks the side-menu entry with this text id. */
	private void menu(UISubjectCenter c, int id) {
		ListView lv = c.findViewById(R.id.userMenu_lvMore);
		// Adapter rows are matched by index against UIHelper.getUserMenuData, so the adapter must
		// list entries in that data's order; the boxed "id" is compared with Integer.equals.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (UIHelper.getUserMenuData(ctx).get(i).get("id").equals(id)) {
				// The row's view is rendered fresh from the adapter so the click works even for
				// rows not laid out on screen.
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				// Lets the click's posted work finish, such as a dialog or a started activity,
				// before the caller looks for it.
				Host.settle();
				return;
			}
		}
		// Reached when the entry is absent, for example when the menu hides it for this subject.
		fail("no menu entry " + c.getString(id));
	}

	/** The intent of the last activity of this class that {@code from} started, or null. */
	private static Intent next(Activity from, Class<?> cls) {
		Intent n, found = null;
		// Drains the whole queue and keeps the last match, so every other started intent is
		// consumed too. Given [UIUpdate, UITutorial, UIUpdate] and UIUpdate, it returns the third
		// and leaves the queue empty. Intents without a component, such as a dial intent, never
		// match.
		while ((n = shadowOf(from).getNextStartedActivity()) != null) {
			found = n.getComponent() != null && n.getComponent().getClassName().equals(cls.getName()) ? n : found;
		}
		return found;
	}

	/** Launches the activity of this class that {@code from} started, skipping others it started meanwhile. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Activity from, Class<T> cls) {
		// Uses next, so this also empties the queue of started intents; a test that still needs
		// one of them must read it first.
		Intent n = next(from, cls);
		assertNotNull(cls.getSimpleName() + " not started", n);
		return (T) Host.launch(n);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(int button) {
		// Settling after the press lets the dialog's handler run, for example to show the next
		// dialog or start an activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Host.settle();
	}

	/** Whether the latest alert dialog is an update offer other than the one given. */
	private static boolean updateOffer(AlertDialog other) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The caller passes the offer it already handled, because that dialog stays the latest one
		// until the new offer shows.
		return d != null && d != other && "题库更新".equals(shadowOf(d).getTitle().toString());
	}

	private static String dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Chapter practice of the second chapter's first section, whose first question shows an image (fetched). */
	private UITestPager pager() throws Exception {
		ReflectionHelpers.<Set<?>>getStaticField(ExamHelper.class, "downSet").clear(); // as in a new process
		// Path to a question: chapter practice, the first category, then group 1 of the chapter
		// list.
		Activity sel = Host.launch(new Intent(ctx, UISelectChapter.class));
		sel.findViewById(R.id.select_chapter_btnChapterPractice).performClick();
		Activity cat = Host.follow(sel);
		ListView lv = cat.findViewById(R.id.chapterCategory_listView);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Host.settle();
		ExpandableListView ex = cat.findViewById(R.id.chapterCategory_expandableListView);
		ex.expandGroup(1);
		Host.settle();
		// Flat position 2 with group 0 collapsed and group 1 expanded: 0 is group 0, 1 is group 1,
		// 2 is group 1's first child, the first section.
		ex.performItemClick(null, 2, 0);
		// Peek leaves the intent queued, so open below can still find the pager's intent.
		assertTrue(Host.waitFor(() -> shadowOf(cat).peekNextStartedActivity() != null));
		UITestPager p = open(cat, UITestPager.class);
		// The pager is returned only once the question's image file exists in the database image
		// folder.
		assertTrue(Host.waitFor(new File(ctx.getDBImagePath() + "xz_tu1.png")::exists));
		return p;
	}

	/** The text view of the pager's question with the image. */
	private static TextView title(UITestPager p) {
		ViewPager vp = p.findViewById(R.id.test_pager);
		// The pager keeps more than one page as children, so the question is found by its text
		// rather than by the current item.
		for (int i = 0; i < vp.getChildCount(); i++) {
			TextView t = vp.getChildAt(i).findViewById(R.id.itemTestPagerSub_tvTitle);
			if (t != null && t.getText().toString().contains("正方形")) {
				return t;
			}
		}
		fail("no question on the pager: " + Host.screen(p));
		// Never reached, since fail throws; it only satisfies the return type.
		return null;
	}

	@Test
	public void softwareSettings() throws Exception {
		UISubjectCenter c = home(true);
		menu(c, R.string.umenu_setting);
		UISoftwareSetup set = open(c, UISoftwareSetup.class);
		// The default size is 中, with the third radio checked below; choosing the fifth and saving
		// gives 大, stored as 22.
		assertEquals("中", text(set, R.id.softwareSetup_tvFontSize));
		set.findViewById(R.id.softwareSetup_lltFontSize).performClick();
		UIFontSize font = open(set, UIFontSize.class);
		assertTrue(((RadioButton) font.findViewById(R.id.fontsize_radio3)).isChecked());
		font.findViewById(R.id.fontsize_radio5).performClick();
		font.findViewById(R.id.FrontSize_btnSave).performClick();
		// The settings page is still alive, so its label must change without being reopened.
		assertTrue(font.isFinishing());
		assertEquals("大", text(set, R.id.softwareSetup_tvFontSize));
		set.findViewById(R.id.softwareSetup_cbNight).performClick();
		set.findViewById(R.id.softwareSetup_cbScreen).performClick();
		set.findViewById(R.id.softwareSetup_cbGprs).performClick();
		// Each checkbox click is stored at once as the string "true", with no save button
		// involved.
		assertEquals("22", ctx.getProperty("font_size"));
		assertEquals("true", ctx.getProperty("night_mode"));
		assertEquals("true", ctx.getProperty("chang_liang_screen"));
		assertEquals("true", ctx.getProperty("gprs_on"));
		menu(c, R.string.umenu_setting);
		// A second settings page must read the stored values back rather than keep its own.
		UISoftwareSetup again = open(c, UISoftwareSetup.class);
		assertEquals("大", text(again, R.id.softwareSetup_tvFontSize));
		assertTrue(((CheckBox) again.findViewById(R.id.softwareSetup_cbNight)).isChecked());
		// the pager reads them back, and its quick settings change it at once
		UITestPager p = pager();
		// The pager's question text uses the stored size of 22 and the night mode colour.
		assertEquals(22f, title(p).getTextSize(), 0.1);
		assertEquals(Color.parseColor("#366ba6"), title(p).getCurrentTextColor());
		p.findViewById(R.id.custom_title_right_btn).performClick();
		// The pager's title menu is a popup window; its settings button opens the same settings
		// screen.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_t_setting)
				.performClick();
		UISoftwareSetup quick = open(p, UISoftwareSetup.class);
		quick.findViewById(R.id.softwareSetup_cbNight).performClick();
		assertEquals("false", ctx.getProperty("night_mode"));
		// Turning night mode off on that screen recolours the pager that is already open.
		assertEquals(Color.BLACK, title(p).getCurrentTextColor());
	}

	@Test
	public void countdown() throws Exception {
		UISubjectCenter c = home(false);
		menu(c, R.string.umenu_the_countdown);
		UITheCountdown cd = open(c, UITheCountdown.class);
		Calendar d = Calendar.getInstance();
		// Ten days after today, so the home must show 距离考试：10天.
		d.add(Calendar.DAY_OF_MONTH, 10);
		((DatePicker) cd.findViewById(R.id.theCountdown_datePicker)).updateDate(d.get(Calendar.YEAR), d.get(Calendar.MONTH),
				d.get(Calendar.DAY_OF_MONTH));
		cd.findViewById(R.id.theCountdown_btnSave).performClick();
		assertTrue(cd.isFinishing());
		// Robolectric returns the finished page's result to the home only through this call, which
		// is what makes the home refresh the menu.
		shadowOf(c).receiveResult(cd.getIntent(), shadowOf(cd).getResultCode(), null);
		ListView lv = c.findViewById(R.id.userMenu_lvMore);
		String shown = "";
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// The countdown is shown as a menu row's hint, so the hints of all rows are joined and
			// searched.
			shown += ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.itomMenuList_tvContent)).getHint();
		}
		assertTrue(shown, shown.contains("距离考试：10天"));
	}

	@Test
	public void tutorialShowsOnce() throws Exception {
		// No tutorial property is set, so the home starts the tutorial with the extra "subject".
		Fixtures.subject(Fixtures.FREE);
		UISubjectCenter c = Host.launch(new Intent(ctx, UISubjectCenter.class));
		UITutorial t = open(c, UITutorial.class);
		assertEquals("subject", t.getIntent().getStringExtra("tutorial"));
		assertTrue(Host.screen(t).contains("[点击首页的图标开始章节练习、模拟考试等学习]"));
		t.findViewById(R.id.tutorial_layout).performClick();
		t.findViewById(R.id.tutorial_layout).performClick();
		assertTrue(t.isFinishing());
		assertEquals("1", ctx.getProperty("tutorial"));
		// Once the property is "1", a new home starts no tutorial.
		assertNull(next(Host.launch(new Intent(ctx, UISubjectCenter.class)), UITutorial.class));
		// the side menu's and the login page's own guides, once each
		for (int i = 0; i < 2; i++) {
			c.findViewById(R.id.custom_title_left_btn).performClick();
			// On the first pass both the side menu and the login page start their guide; on the
			// second pass neither does.
			assertEquals(i == 0, next(c, UITutorial.class) != null);
			assertEquals(i == 0, next(Host.launch(new Intent(ctx, UILogin.class)), UITutorial.class) != null);
		}
	}

	@Test
	public void aboutUs() throws Exception {
		UISubjectCenter c = home(false);
		menu(c, R.string.umenu_above);
		UIAboutUs about = open(c, UIAboutUs.class);
		WebView wv = about.findViewById(R.id.wv_aboutUs);
		// The about text is loaded as data into the web view; the loading dialog must be gone by
		// then.
		assertTrue(Host.waitFor(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null));
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("考试宝典是一款考试练习软件"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(ctx.getAppVersionName(), text(about, R.id.myId));
		// Both rows report being current while no update is pending; checkForUpdates shows the
		// second one changing.
		assertEquals("已是最新版本", text(about, R.id.version_right));
		assertEquals("已是最新版本", text(about, R.id.question_right));
		// the page's phone link dials; the phone row asks first
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "file:///android_asset/0000000000/4001234567");
		assertEquals(Uri.parse("tel:4001234567"), shadowOf(about).getNextStartedActivity().getData());
		// The phone row asks for confirmation, and only the positive button starts ACTION_CALL.
		about.findViewById(R.id.phone_item).performClick();
		assertEquals("是否拨打电话：4000000000", dialog());
		click(AlertDialog.BUTTON_POSITIVE);
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals(Uri.parse("tel:4000000000"), dial.getData());
		about.findViewById(R.id.daily).performClick();
		assertEquals(ctx.getAppVersionName(), text(open(about, UIAboutUsVersion.class), R.id.gray_msg_version));
	}

	@Test
	public void help() throws Exception {
		UISubjectCenter c = home(false);
		menu(c, R.string.umenu_help);
		UIHelp h = open(c, UIHelp.class);
		assertTrue(Host.screen(h).contains("[下载与安装] [登录] [注册] [充值] [题库升级]"));
		ViewPager vp = h.findViewById(R.id.help_pager);
		String shown = "";
		for (int i = 0; i < vp.getChildCount(); i++) {
			// Every help page's web view is asked for the URL it last loaded, and the URLs are
			// joined.
			shown += shadowOf((WebView) vp.getChildAt(i).findViewById(R.id.webView1)).getLastLoadedUrl();
		}
		// Each image in the help_img assets must be one of those loaded pages.
		for (String img : h.getAssets().list("help_img")) {
			assertTrue(shown, shown.contains("file:///android_asset/help_img/" + img));
		}
	}

	@Test
	public void checkForUpdates() throws Exception {
		UISubjectCenter c = home(false);
		// Three idle seconds let the home's own start-up check run and start UIUpdate.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNotNull(next(c, UIUpdate.class)); // the home's own check at start: not taken now
		menu(c, R.string.umenu_check_update);
		// The menu's check shows a progress dialog with this title while it runs.
		assertEquals("获取更新信息", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(Host.waitFor(() -> shadowOf(c).peekNextStartedActivity() != null));
		open(c, UIUpdate.class);
		assertTrue(Host.waitFor(() -> updateOffer(null)));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新内容：\n  1.行政职业能力测验题库（11道试题）", dialog());
		// Declining leaves the update recorded on the subject, which the about page reads.
		click(AlertDialog.BUTTON_NEGATIVE); // 暂不更新
		assertTrue(ctx.getSession().getSubject().isExistUpdate());
		// later, from the about page
		menu(c, R.string.umenu_above);
		UIAboutUs about = open(c, UIAboutUs.class);
		assertEquals("有更新", text(about, R.id.question_right));
		about.findViewById(R.id.question).performClick();
		UIUpdate u = open(about, UIUpdate.class);
		// Passing d skips the first offer, which is still the latest dialog until the new one
		// shows.
		assertTrue(Host.waitFor(() -> updateOffer(d))); // after UIUpdate's "请等待……"
		click(AlertDialog.BUTTON_POSITIVE); // 开始更新
		// The active network is not Wi-Fi, so a second dialog asks before downloading.
		assertEquals("当前不是WiFi网络，继续下载将消耗手机流量", dialog());
		click(AlertDialog.BUTTON_POSITIVE); // 继续
		assertTrue(Host.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(new File(ctx.getSession().getSubject().getMainDbPath()).exists());
		Dialog busy = ShadowDialog.getLatestDialog();
		assertEquals("更新数据包", shadowOf(busy).getTitle());
		// The progress dialog closes on its own after the toast; the wait covers that gap.
		assertTrue(Host.waitFor(() -> !busy.isShowing()));
		// Delivering the update page's result makes the about page read the state again.
		shadowOf(about).receiveResult(u.getIntent(), shadowOf(u).getResultCode(), null);
		assertEquals("已是最新版本", text(about, R.id.question_right));
	}

	@Test
	@Config(shadows = Traffic.class)
	public void trafficStatistics() throws Exception {
		ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
		// A connected mobile network, so the service counts the traffic as mobile data.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// a count left from the same weekday a week ago is not today's
		ctx.setProperty("countByDate", "" + (System.currentTimeMillis() - 7 * 24 * 3600 * 1000L));
		// A day count of 5 MB stored under the week-old date, which the page must not show as
		// today's.
		ctx.setProperty("countGPRSDay", "" + 5 * 1024 * 1024);
		UISubjectCenter c = home(false);
		menu(c, R.string.umenu_flow_count);
		UINetworkStatistics s = open(c, UINetworkStatistics.class);
		assertTrue(Host.screen(s).contains("[已使用流量：0KB] [本月暂未使用移动网络流量] [1] [2]"));
		NetworkService ns = ctx.getComponent(NetworkService.class);
		// Starts from 1 MB received; each poll adds 100 KB until the service's day count passes 1
		// MB.
		Traffic.bytes = 1024 * 1024;
		assertTrue(Host.waitFor(() -> {
			Traffic.bytes += 100 * 1024;
			return ns.getCountGPRSDay() > 1024 * 1024;
		}));
		// each tick counts all since the one before
		TimerUtil.killTimer(ns);
		ns.run();
		long day = ns.getCountGPRSDay();
		Traffic.bytes += 1000;
		ns.run();
		Traffic.bytes += 1000;
		ns.run();
		assertEquals(day + 2000, ns.getCountGPRSDay());
		menu(c, R.string.umenu_flow_count);
		UINetworkStatistics s2 = open(c, UINetworkStatistics.class);
		// Once over 1 MB, the figure is shown in MB with an optional decimal part.
		assertTrue(text(s2, R.id.trafficStatistics_tvToday).matches("已使用流量：[\\d.]+MB"));
		assertEquals(View.GONE, s2.findViewById(R.id.traffic_prompt).getVisibility());
		// The month's bars are children of Layout2, one per day counted in GMT+8. On the 15th, for
		// example, today's bar is child 14.
		ViewGroup today = (ViewGroup) ((ViewGroup) s2.findViewById(R.id.Layout2)).getChildAt(
				Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00")).get(Calendar.DAY_OF_MONTH) - 1);
		assertEquals(2, today.getChildCount()); // the day and its bar
	}

	@Test
	public void share() throws Exception {
		UISubjectCenter c = home(false);
		menu(c, R.string.umenu_share);
		// With no sharing platform answering, the share ends in this failure toast.
		assertTrue(Host.waitFor(() -> "分享失败 [-103]".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(ShadowLog.getLogsForTag("com.umeng.socialize").stream().anyMatch(l -> l.msg.equals("no answer to MultiShareRequest"))); // every platform
	}

	@Test
	public void questionImage() throws Exception {
		Fixtures.subjectWithDb(Fixtures.FREE);
		UITestPager p = pager();
		File img = new File(ctx.getDBImagePath() + "xz_tu1.png");
		TextView t = title(p);
		((Spanned) t.getText()).getSpans(0, t.length(), ClickableSpan.class)[0].onClick(t);
		UIImageBrowse b = open(p, UIImageBrowse.class);
		assertEquals("file://" + img.getPath(), shadowOf((WebView) b.findViewById(R.id.wv_image)).getLastLoadedUrl());
	}

	@Test
	public void sdCardMountedReopensTheDatabase() throws Exception {
		Fixtures.subjectWithDb(Fixtures.FREE);
		TestDBService db = ctx.getComponent(TestDBService.class);
		db.closeDB();
		// testDB is private, so reflection is the only way to see whether the connection is open.
		Field f = TestDBService.class.getDeclaredField("testDB");
		f.setAccessible(true);
		assertFalse(((SQLiteDatabase) f.get(db)).isOpen());
		// (Robolectric drops the filter's file scheme, so the broadcast goes without the card's uri)
		ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
		// Lets the broadcast reach the receiver, which must reopen the closed database.
		Host.settle();
		assertTrue(((SQLiteDatabase) f.get(db)).isOpen());
		// Closes the connection again so no open database is left once the test ends.
		db.closeDB();
	}

	@Test
	public void videoFromTheWebShell() throws Exception {
		Fixtures.subject(Fixtures.FREE);
		UINewKsbaoSub web = Host.launch(new Intent(ctx, UINewKsbaoSub.class).putExtra("appename", Fixtures.FREE));
		WebView wv = web.findViewById(R.id.webView);
		((UINewKsbaoSub.VideoDemoInterface) shadowOf(wv).getJavascriptInterface("Video")).VideoSrc("http://127.0.0.1:8023/v/1.mp4");
		// The video screen must hand the same URL to its VideoView and start playing.
		ShadowVideoView vv = Shadow.extract(open(web, UIVideo.class).findViewById(R.id.video_videoView));
		assertEquals("http://127.0.0.1:8023/v/1.mp4", vv.getVideoURIString());
		assertEquals(ShadowVideoView.START, vv.getCurrentVideoState());
	}

	@Test
	public void switchToTheNewVersion() throws Exception {
		UISubjectCenter c = home(false);
		// Set after the home is up; the switch entry confirms first, and the positive button
		// stores "new".
		ctx.setProperty("version", "old");
		menu(c, R.string.umenu_to_newversion);
		assertEquals("新旧版本答题数据不互通，您是否要切换？", dialog());
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("new", ctx.getProperty("version"));
		// The new version's web shell is opened for the current subject.
		assertEquals(Fixtures.FREE, open(c, UINewKsbaoSub.class).getIntent().getStringExtra("appename"));
	}

	@Test
	public void menuGates() throws Exception {
		UISubjectCenter c = home(false);
		// not logged in: the first pick shows the trial prompt instead, once
		ctx.removeProperty("tutorial_prompt_update");
		menu(c, R.string.umenu_help);
		assertEquals("试用版只能显示少量试题，如想显示全部试题，请立即登录。", dialog());
		assertNull(next(c, UIHelp.class));
		click(AlertDialog.BUTTON_NEGATIVE); // 立即登录
		assertNotNull(next(c, UILogin.class));
		// The prompt shows only once: the second pick opens help.
		menu(c, R.string.umenu_help);
		assertNotNull(next(c, UIHelp.class));
		// 否 keeps the old version; leaving the font size page unsaved keeps the size
		ctx.setProperty("version", "old");
		menu(c, R.string.umenu_to_newversion);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("old", ctx.getProperty("version"));
		assertNull(next(c, UINewKsbaoSub.class));
		menu(c, R.string.umenu_setting);
		UISoftwareSetup set = open(c, UISoftwareSetup.class);
		set.findViewById(R.id.softwareSetup_lltFontSize).performClick();
		UIFontSize font = open(set, UIFontSize.class);
		// Picks the smallest size, then leaves without saving: the property stays unset and the
		// label stays 中.
		font.findViewById(R.id.fontsize_radio1).performClick();
		font.findViewById(R.id.FrontSize_btnExit).performClick();
		assertTrue(font.isFinishing());
		assertNull(ctx.getProperty("font_size"));
		assertEquals("中", text(set, R.id.softwareSetup_tvFontSize));
		// no network: a dialog, nothing opens
		shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		menu(c, R.string.umenu_above);
		assertEquals("网络无法连接，请检查网络配置。", dialog());
		assertNull(next(c, UIAboutUs.class));
	}
}
