/*
 * Checks which screen start-up opens and how the guides, web shell, exit prompt and message screen
 * lead on, plus how UserController.makeMsg sorts server replies. The splash decides its next
 * screen from AppContext properties ("firsk_start", "version", saved subject and credentials), so
 * tests set these before launching it. Next screens are read from Robolectric's queue of started
 * intents, each read taking the oldest entry. The shared ctx and its session are read after each
 * step to see what a screen stored.
 */
package com.fenvatec.ksbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.UserController;
import com.fenvatec.ksbao.ui.UIFirstStart;
import com.fenvatec.ksbao.ui.UIKsbaoFirstStart;
import com.fenvatec.ksbao.ui.UIKsbaoStart;
import com.fenvatec.ksbao.ui.UILogin;
import com.fenvatec.ksbao.ui.UIMessage;
import com.fenvatec.ksbao.ui.UINewKsbaoFirstStart;
import com.fenvatec.ksbao.ui.UINewKsbaoSub;
import com.fenvatec.ksbao.ui.UISubjectCategory;
import com.fenvatec.ksbao.ui.UISubjectCenter;
import com.fenvatec.ksbao.util.MD5;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Start, the guides, the web shell, exit, the message screen and the reply triage every job rests on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * The app-wide context whose properties steer the splash and whose session holds the subject
	 * and user.
	 */
	private final AppContext ctx = AppContext.getAppContext();

	private static Activity start(Class<? extends Activity> cls) {
		return Host.launch(new Intent(AppContext.getAppContext(), cls));
	}

	/** The splash runs its 2 s animation, then names the next screen. */
	private static Intent afterSplash() {
		Activity splash = start(UIKsbaoStart.class);
		// Idling three seconds runs past the splash's two-second animation, so its delayed start
		// has fired before the intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return shadowOf(splash).getNextStartedActivity();
	}

	private static String next(Activity a) {
		// Takes the oldest started intent; if none was started the dereference throws a
		// NullPointerException.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstStartShowsTheGuideThenTheWebShell() {
		// With no saved properties the splash shows the guide and records "firsk_start".
		assertEquals(UIFirstStart.class.getName(), afterSplash().getComponent().getClassName());
		assertTrue(ctx.containsProperty("firsk_start"));
		Activity guide = start(UIFirstStart.class);
		((ViewPager) guide.findViewById(R.id.awesomepager)).setCurrentItem(3);
		// Paging to item 3 leaves the guide for the web shell and stores version "new".
		assertEquals(UINewKsbaoSub.class.getName(), next(guide));
		assertEquals("new", ctx.getProperty("version"));
		// Cleared so the back-key path below must store "new" again on its own.
		ctx.removeProperty("version");
		Activity back = start(UIFirstStart.class);
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(UINewKsbaoSub.class.getName(), next(back));
		assertEquals("new", ctx.getProperty("version"));
	}

	@Test
	public void laterStartsFollowTheChosenVersion() {
		ctx.setProperty("firsk_start", "false");
		ctx.setProperty("version", "new");
		// No idling here: with version "new" the shell is already started when the splash
		// launches.
		assertEquals(UINewKsbaoSub.class.getName(), next(start(UIKsbaoStart.class)));
		ctx.setProperty("version", "old");
		assertEquals(UISubjectCategory.class.getName(), afterSplash().getComponent().getClassName());
		ctx.setProperty("subject_ename", Fixtures.FREE);
		ctx.setProperty("subject_name", "行政职业能力测验");
		ctx.setProperty("username", "demo");
		ctx.setProperty("password", "123456");
		ctx.setProperty("auto_login", "true");
		// Saved subject and credentials with auto_login make the splash go to the subject center
		// and fill the session.
		assertEquals(UISubjectCenter.class.getName(), afterSplash().getComponent().getClassName());
		assertEquals(Fixtures.FREE, ctx.getSession().getSubject().getSubname());
		assertEquals("demo", ctx.getSession().getUser().getUsername());
		assertEquals("123456", ctx.getSession().getUser().getPassword());
	}

	@Test
	public void webShellLoadsTheUserPageAndItsBridgeOpensTheOldVersion() throws Exception {
		Fixtures.subject(Fixtures.FREE);
		ctx.setProperty("password", "123456");
		com.fenvatec.ksbao.bean.User u = new com.fenvatec.ksbao.bean.User();
		u.setUsername("demo");
		ctx.getSession().setUser(u);
		UINewKsbaoSub shell = Host.launch(new Intent(ctx, UINewKsbaoSub.class).putExtra("appename", Fixtures.FREE));
		WebView web = (WebView) shell.findViewById(R.id.webView);
		String url = shadowOf(web).getLastLoadedUrl();
		// The URL carries the user name, the lower-case MD5 of the password and the subject,
		// joined with "&&".
		assertTrue(url, url.contains("?username=demo&&password="
				+ MD5.getMessageDigest("123456".getBytes()).toLowerCase() + "&&appename=" + Fixtures.FREE));
		assertTrue(url, url.startsWith("https://"));
		// Nothing logged under the "url" tag may contain the word password.
		assertTrue(ShadowLog.getLogsForTag("url").stream().noneMatch(l -> l.msg.contains("password")));
		// Keys other than back and menu are not consumed.
		assertFalse(shell.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		shell.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ctx.getString(R.string.app_exit_alert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		shell.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// The menu key opens a menu whose item 0 asks before clearing data.
		shell.onOtherButtonClick(null, 0);
		assertEquals("确定清除数据", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Object bridge = shadowOf(web).getJavascriptInterface("demo");
		// The page calls the "demo" bridge; "true" opens the subject center and stores version
		// "old".
		bridge.getClass().getMethod("clickonAndroid", String.class).invoke(bridge, "true");
		assertEquals(UISubjectCenter.class.getName(), next(shell));
		assertEquals("old", ctx.getProperty("version"));
	}

	@Test
	public void exitLogsOutAndFinishesEveryScreen() throws Exception {
		assertEquals(1, Fixtures.login("demo", "123456").what);
		Activity first = start(UIMessage.class), second = start(UIMessage.class);
		// Confirming the exit prompt on one screen logs out and finishes both open screens.
		UIHelper.appExitDialog(second);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertFalse(ctx.getSession().isLogin());
		assertTrue(first.isFinishing() && second.isFinishing());
	}

	@Test
	public void messageScreenShowsItsTextAndLeadsToLogin() {
		// The message and action come as extras; action "login" makes the button open the login
		// screen.
		Activity m = Host.launch(new Intent(ctx, UIMessage.class).putExtra("message", "请重新登录").putExtra("action", "login"));
		assertEquals("请重新登录", ((TextView) m.findViewById(R.id.tv_msg)).getText().toString());
		m.findViewById(R.id.btnSure).performClick();
		assertEquals(UILogin.class.getName(), next(m));
		assertTrue(m.isFinishing());
	}

	@Test
	public void theOtherGuidesPageThroughAndLeadOn() {
		Activity old = start(UIKsbaoFirstStart.class);
		((ViewPager) old.findViewById(R.id.new_pager)).setCurrentItem(1);
		Host.settle();
		old.findViewById(R.id.btn_start).performClick();
		assertEquals(UISubjectCategory.class.getName(), next(old));
		Activity neu = start(UINewKsbaoFirstStart.class);
		((ViewPager) neu.findViewById(R.id.new_pager)).setCurrentItem(1);
		Host.settle();
		neu.findViewById(R.id.btn_start).performClick();
		assertEquals(UINewKsbaoSub.class.getName(), next(neu));
	}

	@Test
	public void serverRepliesAreTriaged() {
		UserController c = ctx.getComponent(UserController.class);
		// State 200 yields what -2 with the server's message as obj; an empty reply is -2 as well.
		Message m = c.makeMsg("{\"State\":200,\"Message\":\"用户名或密码错误\",\"Body\":null}");
		assertEquals(-2, m.what);
		assertEquals("用户名或密码错误", m.obj);
		assertEquals(-2, c.makeMsg("").what);
		// State 1 with LoginState 0 yields 1 and marks the session logged in; LoginState 2 logs
		// out and asks for a new login.
		assertEquals(1, c.makeMsg("{\"State\":1,\"Body\":{},\"LoginState\":0}").what);
		assertTrue(ctx.getSession().isLogin());
		m = c.makeMsg("{\"State\":1,\"Body\":{},\"LoginState\":2}");
		assertFalse(ctx.getSession().isLogin());
		assertEquals("请重新登录后继续操作", m.obj);
		// Logging out starts two screens on ctx: first the message screen with action "login",
		// then the subject center.
		Intent message = shadowOf(ctx).getNextStartedActivity(), center = shadowOf(ctx).getNextStartedActivity();
		assertEquals(UISubjectCenter.class.getName(), center.getComponent().getClassName());
		assertEquals("login", message.getStringExtra("action"));
	}
}
