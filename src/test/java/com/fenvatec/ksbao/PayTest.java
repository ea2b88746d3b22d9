/*
 * Robolectric tests that drive the activation, purchase, account and trial-gate screens through
 * the app's own views, dialogs and started intents, against the server returned by Host.server().
 * Most tests begin with home(), which registers storage stats, installs a subject with its
 * database, logs in as demo and opens the subject home. The helpers grid(), menu(), click() and
 * answer() then act on views or the latest dialog, and Host.follow() yields the screen an activity
 * started, or null when it started none. Dialog and toast checks read only the latest one, so each
 * check must follow the action that raised it. The static server field lets a test mark an order
 * paid.
 */
package com.fenvatec.ksbao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.bean.SubjectCenterInfo;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.ui.UIActivation;
import com.fenvatec.ksbao.ui.UIChapterCategory;
import com.fenvatec.ksbao.ui.UIExamination;
import com.fenvatec.ksbao.ui.UILookForQuestions;
import com.fenvatec.ksbao.ui.UIMyAccount;
import com.fenvatec.ksbao.ui.UINewKsbaoSub;
import com.fenvatec.ksbao.ui.UIPayInfo;
import com.fenvatec.ksbao.ui.UISelectChapter;
import com.fenvatec.ksbao.ui.UISelectPayMoney;
import com.fenvatec.ksbao.ui.UISubjectCenter;
import com.fenvatec.ksbao.ui.UITestPager;
import com.fenvatec.ksbao.ui.UIWapPay;

import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import ksbao.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Activation, buying, my account, the activation gates and the web shell's WeChat pay: the stand-ins never pay. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * Set by home() and read by myAccount() to mark an order paid; refusalsWithoutLogin skips
	 * home() and does not set it.
	 */
	private static StandInServer server;

	private static AppContext ctx() {
		return AppContext.getAppContext();
	}

	/** The subject home of the given subject, logged in as demo. */
	private static UISubjectCenter home(String ename) throws Exception {
		// Gives external storage a reported size before any screen opens; the three numbers are
		// block count, free blocks and available blocks.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		server = Host.server();
		Fixtures.subjectWithDb(ename);
		// The test stops here unless the login message's what is 1.
		assertEquals(1, Fixtures.login("demo", "123456").what);
		ctx().setProperty("username", "demo"); // as UILogin keeps it
		UISubjectCenter home = Host.launch(new Intent(ctx(), UISubjectCenter.class));
		drain(home); // UITutorial
		return home;
	}

	/** Forgets the activities started so far (the queue is the app's). */
	private static void drain(Activity a) {
		while (shadowOf(a).getNextStartedActivity() != null);
	}

	/** Clicks the home grid's entry (an R.string.home_* id); returns the screen it opened, if any. */
	private static Activity grid(UISubjectCenter home, int id) {
		// Matches entries by their string resource id, not by position, so the grid's order can
		// change; if no entry matches, nothing is clicked.
		GridView grid = home.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (((SubjectCenterInfo) grid.getAdapter().getItem(i)).getId() == id)
				grid.performItemClick(null, i, 0);
		Host.settle();
		// Returns null when the click only raised a dialog, as with the trial prompt and the pay
		// prompt.
		return Host.follow(home);
	}

	/** Clicks the side menu's entry (an R.string.umenu_* id). */
	private static void menu(UISubjectCenter home, int id) {
		// The row id is read from UIHelper.getUserMenuData at the same index rather than from the
		// adapter, so this relies on the list showing that data in the same order.
		ListView lv = home.findViewById(R.id.userMenu_lvMore);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (((Map<?, ?>) UIHelper.getUserMenuData(ctx()).get(i)).get("id").equals(id))
				lv.performItemClick(null, i, 0);
		Host.settle();
	}

	private static AlertDialog dialog() {
		// The latest dialog stays reachable after it is dismissed, which is why some tests call
		// ShadowAlertDialog.reset() before waiting for a new one.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static String message() {
		// Gives an empty string when no dialog has been shown, so startsWith checks inside waitFor
		// stay false instead of throwing.
		return dialog() == null ? "" : String.valueOf(shadowOf(dialog()).getMessage());
	}

	/** Clicks a button of the latest dialog. */
	private static void answer(int which) {
		dialog().getButton(which).performClick();
		Host.settle();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		Host.settle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean toast(String text) {
		// Only the latest toast is compared; an earlier one needs ShadowToast.showedToast, as
		// buyEndsUnpaid does.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** Types a code on UIActivation and confirms it; returns the server's answer shown in the dialog. */
	private static String activate(UIActivation act, String code) {
		// A null code keeps the text already in the field, which is how the flows that prefill a
		// code submit it.
		if (code != null)
			((EditText) act.findViewById(R.id.uiActivation_edtCDcode)).setText(code);
		click(act, R.id.uiActivation_btnActivation);
		// The confirmation names the user and subject; only its positive button leads on to the
		// server's answer, awaited by its leading 激活码.
		assertEquals("通行证:demo\n需要充值的科目：初级会计实务\n请确认好您的通行证和科目，一旦充值将无法更改", message());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Host.waitFor(() -> message().startsWith("激活码")));
		return message();
	}

	/** UIActivation's "在线支付" row, a price, UIPayInfo with the server's new order. */
	private static UIPayInfo order(UIActivation act) {
		click(act, R.id.uiActivation_rltBuyNum);
		UISelectPayMoney prices = (UISelectPayMoney) Host.follow(act);
		ListView lv = prices.findViewById(R.id.selectPay_lvSelectPay);
		// The price list fills in later, so its adapter is awaited before rows are read.
		assertTrue(Host.waitFor(() -> lv.getAdapter() != null));
		// The screen dump is the failure message, so a mismatch shows what the list held; row 0 is
		// the 98 price checked again in buyEndsUnpaid.
		assertTrue(Host.screen(prices), Host.screen(prices).contains("[3个月] [1.09] [98]"));
		lv.performItemClick(null, 0, 0);
		// UIPayInfo starts only once the order exists, hence the wait before following.
		assertTrue(Host.waitFor(() -> shadowOf(prices).peekNextStartedActivity() != null));
		return (UIPayInfo) Host.follow(prices);
	}

	@Test
	public void activateWithCode() throws Exception {
		UISubjectCenter home = home(Fixtures.PAID);
		UIActivation act = (UIActivation) grid(home, R.string.home_activation);
		((EditText) act.findViewById(R.id.uiActivation_edtCDcode)).setText("1234 5678");
		// The spaced eight-digit code is refused by a toast before any confirmation dialog.
		click(act, R.id.uiActivation_btnActivation);
		assertTrue(toast("充值码有误"));
		// A 20-digit code passes the local check and reaches the server, which rejects it.
		assertEquals("激活码无效或已被使用", activate(act, "12345678901234567890"));
		answer(AlertDialog.BUTTON_POSITIVE);
		// Dismissing the answer leaves the screen open and the subject unactivated.
		assertFalse(act.isFinishing());
		assertFalse(ctx().getSession().getSubject().isActivate());
	}

	@Test
	public void buyEndsUnpaid() throws Exception {
		UISubjectCenter home = home(Fixtures.PAID);
		UIPayInfo pay = order((UIActivation) grid(home, R.string.home_activation));
		// The order id shown here is later matched against the WAP page URL.
		String id = text(pay, R.id.payInfo_tvOrderid);
		assertTrue(id.length() > 14);
		assertEquals("98", text(pay, R.id.payInfo_tvMoney));
		// Four digits, a dot, two digits, a dot, two digits.
		assertTrue(text(pay, R.id.payInfo_tvTime).matches("\\d{4}\\.\\d\\d\\.\\d\\d"));
		// Alipay (the default): cancelled
		click(pay, R.id.payInfo_btnPayNow);
		// The raw result string is the latest toast, so 支付失败 is looked for among all toasts shown.
		assertTrue(Host.waitFor(() -> toast("resultStatus={6001};memo={用户取消};result={}")));
		assertTrue(ShadowToast.showedToast("支付失败"));
		// WeChat: not installed
		click(pay, R.id.payInfo_rlWxPay);
		click(pay, R.id.payInfo_btnPayNow);
		assertTrue(Host.waitFor(() -> toast("您还没有安装微信。")));
		// WAP: the page says online payment is not available; back on UIPayInfo the server answers unpaid
		while (shadowOf(pay).getNextStartedActivityForResult() != null) {
			// the screens started before this one
		}
		// Earlier for-result starts are drained first, so the peek below sees only the WAP page.
		click(pay, R.id.payInfo_rltWapPay);
		click(pay, R.id.payInfo_btnPayNow);
		assertTrue(Host.waitFor(() -> shadowOf(pay).peekNextStartedActivityForResult() != null));
		Intent wap = shadowOf(pay).getNextStartedActivityForResult().intent;
		// The recorded intent is launched by hand to get the UIWapPay screen.
		UIWapPay page = Host.launch(wap);
		String url = shadowOf((WebView) page.findViewById(R.id.wapPay_webView)).getLastLoadedUrl();
		// The page URL carries the same order id UIPayInfo showed.
		assertTrue(url.endsWith("?orderid=" + id));
		WebView web = page.findViewById(R.id.wapPay_webView);
		// Sending the page's WebViewClient to another host must leave no cookie for that host.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/pay");
		assertNull(CookieManager.getInstance().getCookie("https://other.example/pay"));
		// The page content is fetched from the URL directly to check its unavailable notice.
		assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("在线支付暂不可用"));
		page.finish();
		// A cancelled result makes UIPayInfo ask the server about the order, which answers unpaid.
		shadowOf(pay).receiveResult(wap, Activity.RESULT_CANCELED, null);
		assertTrue(Host.waitFor(() -> toast("此订单没有支付")));
		// The plain started queue holds the UIWapPay start and nothing after it, so the unpaid
		// answer opened no further screen.
		assertEquals(UIWapPay.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(pay).getNextStartedActivity());
	}

	@Test
	public void refusalsWithoutLogin() throws Exception {
		// No home() here: nobody is logged in and no storage stats are registered.
		Fixtures.subjectWithDb(Fixtures.PAID);
		UISubjectCenter home = Host.launch(new Intent(ctx(), UISubjectCenter.class));
		drain(home);
		assertNull(grid(home, R.string.home_activation)); // the one-time trial prompt first
		assertEquals("试用版只能显示少量试题，如想显示全部试题，请立即登录。", message());
		// The second click opens UIActivation, the trial prompt having been shown once.
		UIActivation act = (UIActivation) grid(home, R.string.home_activation);
		// An empty code is refused by a toast; a well-formed one then meets the login dialog.
		click(act, R.id.uiActivation_btnActivation);
		assertTrue(toast("请您输入充值码"));
		((EditText) act.findViewById(R.id.uiActivation_edtCDcode)).setText("12345678901234567890");
		click(act, R.id.uiActivation_btnActivation);
		assertEquals("该功能需要登录后才能使用，请登录", message());
		// the trial paper's 前往购买 leads to the prices, where buying needs a login too: no order is made
		UISelectChapter select = (UISelectChapter) grid(home, R.string.home_chapter_exercises);
		click(select, R.id.select_chapter_btnChapterPractice);
		UIChapterCategory chapters = (UIChapterCategory) Host.follow(select);
		openFirstPaper(chapters);
		assertTrue(Host.waitFor(() -> message().startsWith("试用版")));
		answer(AlertDialog.BUTTON_POSITIVE);
		Activity tp = Host.follow(chapters);
		// Picks the option with this exact text, then sends back, which raises the leave-or-buy
		// dialog.
		find(tp.getWindow().getDecorView(), "应收账款").performClick();
		tp.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("您目前试用的是考试宝典部分题库，您确定要残忍离开或前往购买全部试题吗？", message());
		// The negative button is the buy choice and opens UISelectPayMoney.
		answer(AlertDialog.BUTTON_NEGATIVE);
		UISelectPayMoney prices = (UISelectPayMoney) Host.follow(tp);
		ListView lv = prices.findViewById(R.id.selectPay_lvSelectPay);
		assertTrue(Host.waitFor(() -> lv.getAdapter() != null));
		// Clearing the queue makes the null follow below prove that the price click started no
		// UIPayInfo.
		drain(prices);
		lv.performItemClick(null, 0, 0);
		Host.settle();
		assertEquals("该功能需要登录后才能使用，请登录", message());
		assertNull(Host.follow(prices));
	}

	private static View find(View v, String text) {
		// Depth-first search for the first TextView, buttons included, whose text equals the given
		// text; null when none does.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	@Test
	public void myAccount() throws Exception {
		UISubjectCenter home = home(Fixtures.PAID);
		menu(home, R.string.umenu_prepaid_phone_records);
		UIMyAccount account = (UIMyAccount) Host.follow(home);
		// With no orders yet the list shows its empty text.
		assertTrue(Host.waitFor(() -> Host.screen(account).contains("[您还没有充值记录]")));
		// an order only the test itself marks paid: back from WAP its code reaches UIActivation (still refused) ...
		UIPayInfo pay = order((UIActivation) grid(home, R.string.home_activation));
		// markPaid marks the order paid on the server and returns the code the app is then
		// expected to show.
		String code = server.markPaid(text(pay, R.id.payInfo_tvOrderid));
		while (shadowOf(pay).getNextStartedActivityForResult() != null) {
			// the screens started before this one
		}
		click(pay, R.id.payInfo_rltWapPay);
		click(pay, R.id.payInfo_btnPayNow);
		assertTrue(Host.waitFor(() -> shadowOf(pay).peekNextStartedActivityForResult() != null));
		// Even with RESULT_CANCELED, UIPayInfo asks the server, and the paid order brings the code
		// toast and a UIActivation prefilled with it.
		shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(Host.waitFor(() -> toast("支付成功\n您的激活码为：\n" + code)));
		UIActivation paid = (UIActivation) Host.follow(pay);
		// The field shows the code with spaces, which are stripped before comparing.
		assertEquals(code, text(paid, R.id.uiActivation_edtCDcode).replace(" ", ""));
		assertEquals("激活码无效或已被使用", activate(paid, null));
		// ... and my account lists it: copy the code, or 立即充值 with it
		UIMyAccount again = Host.launch(new Intent(ctx(), UIMyAccount.class));
		ListView lv = again.findViewById(R.id.listview_my_account);
		assertTrue(Host.waitFor(() -> lv.getAdapter() != null));
		View row = lv.getAdapter().getView(0, null, lv);
		// Row 0 is the paid order, listed by its subject code while not yet activated.
		assertEquals("未充值科目：KJ_CJKJSW", ((TextView) row.findViewById(R.id.textView_subject)).getText().toString());
		assertEquals("充  值  码：" + code, ((TextView) row.findViewById(R.id.textView_charge)).getText().toString());
		row.findViewById(R.id.textView_copy).performClick();
		assertTrue(toast("激活码已复制到剪贴板"));
		assertEquals(code, ((ClipboardManager) ctx().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		// 立即充值 opens UIActivation with the row's code filled in.
		row.findViewById(R.id.textView_immediately).performClick();
		UIActivation act = (UIActivation) Host.follow(again);
		assertEquals(code, text(act, R.id.uiActivation_edtCDcode).replace(" ", ""));
		assertEquals("激活码无效或已被使用", activate(act, null));
	}

	@Test
	public void gatesHoldForPaidSubject() throws Exception {
		UISubjectCenter home = home(Fixtures.PAID);
		// 找试题: the pay prompt, whose 立即充值 opens UIActivation
		assertNull(grid(home, R.string.home_find_test));
		assertEquals("试用版不能使用该功能，如想使用此功能，请立即充值。感谢您的使用！", message());
		// The negative button is 立即充值 and opens UIActivation.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(Host.follow(home) instanceof UIActivation);
		// 模拟考试: the trial paper only
		Activity exam = grid(home, R.string.home_simulation_exam);
		// The exam screen can start late; when grid() returned null, the test waits for the start
		// and follows it.
		if (exam == null) {
			assertTrue(Host.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
			exam = Host.follow(home);
		}
		assertTrue(exam instanceof UITestPager);
		// The paper passed to UITestPager must have id -1.
		assertEquals(-1, ((ExamPaper) exam.getIntent().getSerializableExtra("examPaper")).getId());
		drain(home);
		// chapter practice: nags three times, then lets the trial run
		UISelectChapter select = (UISelectChapter) grid(home, R.string.home_chapter_exercises);
		click(select, R.id.select_chapter_btnChapterPractice);
		UIChapterCategory chapters = (UIChapterCategory) Host.follow(select);
		// Four opens: rounds 0 to 2 each show the nag and start UITestPager after its positive
		// button, round 3 starts it with no nag; reset() keeps an old nag from matching.
		for (int i = 0; i < 4; i++) {
			ShadowAlertDialog.reset();
			openFirstPaper(chapters);
			// Waits for whichever comes first, the nag or a started screen.
			assertTrue(Host.waitFor(() -> message().startsWith("试用版") || shadowOf(chapters).peekNextStartedActivity() != null));
			if (i < 3) {
				assertEquals("试用版只能显示少量试题，如想显示全部试题，请立即充值。", message());
				answer(AlertDialog.BUTTON_POSITIVE);
			} else {
				assertFalse(message().startsWith("试用版"));
			}
			assertEquals(UITestPager.class.getName(), shadowOf(chapters).getNextStartedActivity().getComponent().getClassName());
		}
		assertFalse(ctx().getSession().getSubject().isActivate());
	}

	private static void openFirstPaper(UIChapterCategory chapters) {
		ListView sources = chapters.findViewById(R.id.chapterCategory_listView);
		ExpandableListView elv = chapters.findViewById(R.id.chapterCategory_expandableListView);
		// Only when no adapter is set yet is source 0 chosen and group 0 expanded; later calls
		// reuse that group.
		if (elv.getExpandableListAdapter() == null) {
			sources.performItemClick(null, 0, 0);
			elv.expandGroup(0);
		}
		// With group 0 expanded, flat position 1 is its first child, position 0 being the group
		// header.
		elv.performItemClick(null, 1, 0);
		Host.settle();
	}

	@Test
	public void gatesOpenForFreeSubject() throws Exception {
		UISubjectCenter home = home(Fixtures.FREE);
		// For the free subject the same entries open their screens with no prompt.
		assertTrue(grid(home, R.string.home_find_test) instanceof UILookForQuestions);
		assertTrue(grid(home, R.string.home_simulation_exam) instanceof UIExamination);
		UISelectChapter select = (UISelectChapter) grid(home, R.string.home_chapter_exercises);
		click(select, R.id.select_chapter_btnChapterPractice);
		UIChapterCategory chapters = (UIChapterCategory) Host.follow(select);
		ShadowAlertDialog.reset();
		openFirstPaper(chapters);
		assertTrue(Host.waitFor(() -> shadowOf(chapters).peekNextStartedActivity() != null));
		// The chapter paper starts with no trial nag.
		assertFalse(message().startsWith("试用版"));
	}

	@Test
	public void webShellWeChatPay() throws Exception {
		UISubjectCenter home = home(Fixtures.PAID);
		// The menu entry asks first; its positive button opens UINewKsbaoSub.
		menu(home, R.string.umenu_to_newversion);
		answer(AlertDialog.BUTTON_POSITIVE);
		UINewKsbaoSub shell = (UINewKsbaoSub) Host.follow(home);
		WebView web = shell.findViewById(R.id.webView);
		// The JavaScript bridges are fetched by their registered names and called by reflection;
		// wxPay is looked up as declared and made accessible, so it is reached even if not public.
		Object pay = shadowOf(web).getJavascriptInterface("NewWXPay");
		Method m = pay.getClass().getDeclaredMethod("wxPay", String.class);
		m.setAccessible(true);
		// The JSON carries the subject name, order id, day type and subject code the bridge reads.
		m.invoke(pay, "{\"appName\":\"初级会计实务\",\"orderID\":\"1\",\"dayType\":\"2\",\"appEName\":\"KJ_CJKJSW\"}");
		assertTrue(Host.waitFor(() -> toast("您还没有安装微信。")));
		// Clearing the log makes entry 0 below come from the login call.
		ShadowLog.clear();
		Object login = shadowOf(web).getJavascriptInterface("WXLogin");
		login.getClass().getMethod("clickToWXLogin").invoke(login);
		// The login request is only logged under the MicroMsg.SDK tag as not installed.
		assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK").get(0).msg.startsWith("WeChat is not installed: com.tencent.mm.sdk.modelmsg.SendAuth$Req"));
		// Neither bridge call started a screen.
		assertNull(shadowOf(shell).getNextStartedActivity());
	}
}
