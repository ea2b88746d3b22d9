/*
 * Drives the account screens end to end under Robolectric against the server from Host.server().
 * Each test launches activities, types into their views and clicks, then waits for toasts, dialogs
 * or started activities. It checks the session, the saved app properties and what the server
 * reports back through controller calls. Shared helpers wrap the recurring steps, such as setting
 * up an account without the UI and reading the server-side profile. tearDown clears the cookie
 * after every test, and refusals stops the server and clears Host's static reference so that a
 * later test gets a running one.
 */
package com.fenvatec.ksbao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.Notice;
import com.fenvatec.ksbao.bean.PersonalData;
import com.fenvatec.ksbao.bean.User;
import com.fenvatec.ksbao.controller.FindPasswordController;
import com.fenvatec.ksbao.controller.ImageController;
import com.fenvatec.ksbao.controller.PersonalDataController;
import com.fenvatec.ksbao.controller.UserController;
import com.fenvatec.ksbao.service.http.HttpFactory;
import com.fenvatec.ksbao.ui.UIChangePassword;
import com.fenvatec.ksbao.ui.UIKsbaoStart;
import com.fenvatec.ksbao.ui.UILogin;
import com.fenvatec.ksbao.ui.UIMessage;
import com.fenvatec.ksbao.ui.UIPersonalCenter;
import com.fenvatec.ksbao.ui.UIPersonalDataAccording;
import com.fenvatec.ksbao.ui.UIPhoneBinding;
import com.fenvatec.ksbao.ui.UIRegisterPass;
import com.fenvatec.ksbao.ui.UIRegisterPhone;
import com.fenvatec.ksbao.ui.UISecuritySettings;
import com.fenvatec.ksbao.ui.UISubjectCategory;
import com.fenvatec.ksbao.ui.UISubjectCenter;
import com.fenvatec.ksbao.ui.UIUserCenter;
import com.fenvatec.ksbao.util.DiskCacheUtil;
import com.fenvatec.ksbao.util.FileUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ksbao.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Accounts (issue 3): register, log in, auto login, log out, passwords, profile, security, avatar, notices. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	/**
	 * The single application context; its session and properties carry over between steps of a
	 * test.
	 */
	private AppContext ctx;
	/**
	 * Used to read the verification codes the server issued for a phone number or account name.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.server();
		ctx = AppContext.getAppContext();
		// Set before any screen is launched in each test.
		ctx.setProperty("tutorial_login", "1");
	}

	/** The session cookie is static: later tests must not inherit a logged-in session. */
	@After
	public void tearDown() {
		// Runs after a failing test too, so a failure cannot leave a logged-in cookie behind.
		HttpFactory.remvoeCookie();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the view and waits until the expected toast shows. */
	private static void clickFor(Activity a, int id, String toast) {
		// Clearing first stops a toast with the same text from an earlier step satisfying the
		// wait.
		Host.resetToasts();
		a.findViewById(id).performClick();
		assertTrue(toast, Host.waitFor(() -> ShadowToast.showedToast(toast)));
	}

	private static UILogin login() {
		// Launches a fresh login screen from an intent built on the application context.
		return Host.launch(new Intent(AppContext.getAppContext(), UILogin.class));
	}

	/** Registers a user name through the app's controller (as UIRegisterPass does). */
	private void account(String name, String pass) {
		// A what of 1 from the controller's reply counts as success; the blank arguments leave
		// phone and code unset for a name-only account.
		assertEquals(1, Fixtures.reply(h -> ctx.getComponent(UserController.class).reg(name, pass, "", "", "", h)).what);
	}

	/** Logged in as UILogin leaves it: session and the saved user name. */
	private void signIn(String name, String pass) throws Exception {
		// Only the username property is written, so no password or auto_login is saved as in the
		// UI flow.
		assertEquals(1, Fixtures.login(name, pass).what);
		ctx.setProperty("username", name);
	}

	/** Types the account into UILogin, logs in and waits for the next screen. */
	private void logInWith(UILogin login, String name, String pass) {
		type(login, R.id.autoCompleteTVName, name);
		type(login, R.id.etPassword, pass);
		login.findViewById(R.id.login).performClick();
		// peekNextStartedActivity leaves the intent queued, so callers can still follow or read it
		// afterwards.
		assertTrue(Host.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
		// The session user's getPass() value must equal the typed name.
		assertEquals(name, ctx.getSession().getUser().getPass());
	}

	private PersonalData profile() {
		// Asks the server on every call, so a waitFor around it polls the stored profile until it
		// changes.
		return (PersonalData) Fixtures.reply(h -> ctx.getComponent(PersonalDataController.class).getPersonalData(h)).obj;
	}

	/** The personal centre, reached from the side menu's header of the subject home. */
	private Activity centre() throws Exception {
		UISubjectCenter home = Host.launch(new Intent(ctx, UISubjectCenter.class));
		// The logged-in header only works once a session exists, so callers sign in first.
		home.findViewById(R.id.umenu_dlogin).performClick();
		return Host.follow(home);
	}

	/** Types into the input of the latest dialog (built with setView) and presses its positive button. */
	private static void answer(String text) {
		// The input is expected as the first child of the dialog's custom view.
		ViewGroup v = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		((TextView) v.getChildAt(0)).setText(text);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Settling lets the positive button's work and any reply it posts run before the caller
		// checks the result.
		Host.settle();
	}

	/** The messages the call sends to its handler until a second after the first. */
	private static List<Integer> replies(java.util.function.Consumer<Handler> call) throws InterruptedException {
		// Collects every what posted to the main-looper handler, not just the first, so duplicates
		// show up.
		List<Integer> got = new ArrayList<Integer>();
		call.accept(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.what);
			}
		});
		assertTrue(Host.waitFor(() -> !got.isEmpty()));
		// The real one-second pause plus a settle gives late extra replies a chance to arrive, so
		// List.of(-4) means exactly one reply.
		Thread.sleep(1000);
		Host.settle();
		return got;
	}

	/** Waits for the dialog showing the message and presses one of its buttons. */
	private static void press(String message, int button) {
		// String.valueOf copes with a dialog whose message is null or a CharSequence other than
		// String.
		assertTrue(message, Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Host.settle();
	}

	@Test
	public void registerByPhoneAndByName() throws Exception {
		UILogin login = login();
		// tvFeedback opens the phone registration screen.
		login.findViewById(R.id.tvFeedback).performClick();
		UIRegisterPhone reg = (UIRegisterPhone) Host.follow(login);
		type(reg, R.id.registerPhone_etPhone, "13911112222");
		clickFor(reg, R.id.registerPhone_btnGetCode, "验证码已发送");
		// The code is the last one the server recorded for that number.
		type(reg, R.id.registerPhone_etCode, server.lastCode("13911112222"));
		type(reg, R.id.registerPhone_etPass, "phone66");
		clickFor(reg, R.id.registerPhone_btnRegister, "注册成功");
		assertTrue(reg.isFinishing());
		// On success the login screen is prefilled with the new account's name and password.
		assertEquals("13911112222", text(login, R.id.autoCompleteTVName));
		assertEquals("phone66", text(login, R.id.etPassword));
		assertEquals(1, Fixtures.login("13911112222", "phone66").what);
		// by user name or e-mail: the link under the phone registration
		login.findViewById(R.id.tvFeedback).performClick();
		reg = (UIRegisterPhone) Host.follow(login);
		// Each row gives a new name, a name already taken, and the refusal toast for the taken
		// one.
		String[][] routes = { { "reg66", "demo", "该用户名已被注册" }, { "reg@example.com", "demo@example.com", "该邮箱已被注册" } };
		for (String[] route : routes) {
			String name = route[0];
			// Each pass opens a fresh name registration screen from the same phone registration
			// screen.
			reg.findViewById(R.id.registerPhone_tvPass).performClick();
			UIRegisterPass pass = (UIRegisterPass) Host.follow(reg);
			type(pass, R.id.registerPass_etPass, "pass66");
			// With the name empty, the request is refused before any name check.
			clickFor(pass, R.id.registerPass_btnRegister, "请输入用户名或邮箱");
			type(pass, R.id.registerPass_etName, route[1]);
			clickFor(pass, R.id.registerPass_btnRegister, route[2]);
			type(pass, R.id.registerPass_etName, name);
			clickFor(pass, R.id.registerPass_btnRegister, "注册成功");
			assertTrue(pass.isFinishing());
			// The name field on the login screen now holds the latest registered name.
			assertEquals(name, text(login, R.id.autoCompleteTVName));
			assertEquals(1, Fixtures.login(name, "pass66").what);
		}
	}

	@Test
	public void logIn() throws Exception {
		// Sets up a free subject, so after logging in the home screen lists its content.
		Fixtures.subject(Fixtures.FREE);
		UILogin login = login();
		logInWith(login, "demo", "123456");
		// The is_guide_data property appearing marks the end of the work after login.
		assertTrue(Host.waitFor(() -> ctx.containsProperty("is_guide_data")));
		// No dialog, such as a progress dialog, may still be showing.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		assertTrue(ctx.getSession().isLogin());
		assertEquals("123456", ctx.getProperty("password"));
		assertEquals("true", ctx.getProperty("auto_login"));
		assertEquals("true", ctx.getProperty("remb_pwd"));
		Activity home = Host.follow(login);
		// The screen dump is passed as the message so a failure shows what was on screen.
		assertTrue(Host.screen(home), Host.screen(home).startsWith("UISubjectCenter: [行政职业能力测验"));
		// 110 minutes later the re-login timer fires: a new session cookie
		String cookie = HttpFactory.getCookie();
		((Runnable) ReflectionHelpers.getField(login, "timeRunnable")).run();
		// Running timeRunnable by reflection fires the timer at once; the wait passes only once
		// the cookie differs from the one captured before.
		assertTrue(Host.waitFor(() -> !cookie.equals(HttpFactory.getCookie())));
		// The new cookie still reaches the profile of the same account.
		assertEquals("demo", profile().getUserName());
		// demo logs in on another device: this session's next request ends it, and UIMessage's 确定 leads to UILogin
		HttpURLConnection elsewhere = (HttpURLConnection) new URL(ctx.getString(R.string.base_url) + "User/Login").openConnection();
		elsewhere.setDoOutput(true);
		elsewhere.getOutputStream().write("{\"UserName\":\"demo\",\"Pwd\":\"123456\",\"LoginCheckCode\":\"another phone\"}".getBytes("UTF-8"));
		assertEquals(200, elsewhere.getResponseCode());
		// The next request from this session gets the re-login message as its obj.
		assertEquals("请重新登录后继续操作", Fixtures.reply(h -> ctx.getComponent(PersonalDataController.class).getPersonalData(h)).obj);
		Intent next;
		while ((next = shadowOf(home).getNextStartedActivity()) != null && !next.getComponent().getClassName().equals(UIMessage.class.getName())) {
			continue; // the subject home it restarts first
		}
		// Fails if the loop ran out of started activities without finding UIMessage, since next is
		// then null.
		Activity message = Host.launch(next);
		assertTrue(Host.screen(message), Host.screen(message).contains("[您的账号在另一地点登录，您被迫下线。"));
		// The forced logout cleared the local session too.
		assertFalse(ctx.getSession().isLogin());
		message.findViewById(R.id.btnSure).performClick();
		assertTrue(Host.follow(message) instanceof UILogin);
	}

	@Test
	public void refusals() throws Exception {
		UILogin login = login();
		// Each click checks one field in order: name empty, then password empty, then wrong
		// credentials.
		clickFor(login, R.id.login, "请输入通行证");
		type(login, R.id.autoCompleteTVName, "demo");
		clickFor(login, R.id.login, "请输入密码");
		type(login, R.id.etPassword, "wrong1");
		clickFor(login, R.id.login, "用户名或密码错误");
		assertFalse(ctx.getSession().isLogin());
		// A failed login empties the password field and starts no activity.
		assertEquals("", text(login, R.id.etPassword));
		assertNull(shadowOf(login).peekNextStartedActivity());
		UIRegisterPhone phone = Host.launch(new Intent(ctx, UIRegisterPhone.class));
		type(phone, R.id.registerPhone_etPhone, "13922223333");
		clickFor(phone, R.id.registerPhone_btnGetCode, "验证码已发送");
		// Prefixing "1" to the real code makes a code the server never issued.
		type(phone, R.id.registerPhone_etCode, "1" + server.lastCode("13922223333"));
		type(phone, R.id.registerPhone_etPass, "phone66");
		clickFor(phone, R.id.registerPhone_btnRegister, "验证码错误");
		// the server out of reach: the login fails once
		server.stop();
		ReflectionHelpers.setStaticField(Host.class, "server", null); // the next test starts another
		User u = new User();
		u.setUsername("demo");
		u.setPassword("123456");
		// With the server gone, the controller answers once with -4.
		assertEquals(List.of(-4), replies(h -> ctx.getComponent(UserController.class).login(u, h)));
	}

	@Test
	public void autoLoginOnStart() throws Exception {
		account("auto1", "auto66");
		Fixtures.subject(Fixtures.FREE);
		// The saved name and password match the account registered above, with both the remember
		// and the auto-login flags on.
		ctx.setProperty("firsk_start", "false");
		ctx.setProperty("version", "old");
		ctx.setProperty("username", "auto1");
		ctx.setProperty("password", "auto66");
		ctx.setProperty("auto_login", "true");
		ctx.setProperty("remb_pwd", "true");
		Activity splash = Host.launch(new Intent(ctx, UIKsbaoStart.class));
		// Advances the main looper's virtual clock by 3 s so work posted with a delay on it runs
		// before the splash is followed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		UISubjectCenter home = (UISubjectCenter) Host.follow(splash);
		// umenu_dlogin is the logged-in menu header; logOutFromThePersonalCentre shows it gone and
		// umenu_login visible after logout.
		assertTrue(Host.waitFor(() -> home.findViewById(R.id.umenu_dlogin).getVisibility() == View.VISIBLE));
		assertTrue(ctx.getSession().isLogin());
		assertEquals("auto1", ctx.getSession().getUser().getPass());
		String cookie = HttpFactory.getCookie();
		((Runnable) ReflectionHelpers.getField(home, "timeRunnable")).run();
		// The re-login timer on the home screen renews the cookie and the session stays logged in.
		assertTrue(Host.waitFor(() -> !cookie.equals(HttpFactory.getCookie())));
		assertTrue(ctx.getSession().isLogin());
	}

	@Test
	public void logOutFromThePersonalCentre() throws Exception {
		Fixtures.subject(Fixtures.FREE);
		signIn("demo", "123456");
		UISubjectCenter home = Host.launch(new Intent(ctx, UISubjectCenter.class));
		home.findViewById(R.id.umenu_dlogin).performClick();
		Activity centre = Host.follow(home);
		// Waits until the session user has a nickname before quitting.
		assertTrue(Host.waitFor(() -> ctx.getSession().getUser().getNickName() != null));
		centre.findViewById(R.id.quit_login).performClick();
		// The logout happens only after the confirmation dialog's positive button.
		press("您确定要退出登录吗？", DialogInterface.BUTTON_POSITIVE);
		assertTrue(centre.isFinishing());
		assertFalse(ctx.getSession().isLogin());
		// The home screen behind the centre switches its menu header back to the logged-out view.
		assertEquals(View.VISIBLE, home.findViewById(R.id.umenu_login).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.umenu_dlogin).getVisibility());
		// Logout empties the saved password and removes the stored cookie.
		assertEquals("", ctx.getProperty("password"));
		assertFalse(ctx.containsProperty("cookie_store"));
		// The server now refuses the profile request with a "log in first" reply.
		assertEquals("请先登录", Fixtures.reply(h -> ctx.getComponent(PersonalDataController.class).getPersonalData(h)).obj);
	}

	@Test
	public void forgotPassword() throws Exception {
		account("forgot1", "old666");
		UILogin login = login();
		login.findViewById(R.id.tvFindpassword).performClick();
		Activity find = Host.follow(login);
		type(find, R.id.findPassword_etAccount, "forgot1");
		clickFor(find, R.id.findPassword_btnGetCode, "验证码已发送，请查收");
		// The code is read from the server under the account name, not a phone number.
		type(find, R.id.findPassword_etCode, server.lastCode("forgot1"));
		find.findViewById(R.id.findPassword_btnSubmit).performClick();
		// The negative button of the success dialog closes the find-password screen.
		press("验证成功，新密码已发送，请查收后登录", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(find.isFinishing());
		// The new password is the latest code the server recorded for the account.
		logInWith(login, "forgot1", server.lastCode("forgot1"));
		// Here no subject was set up, unlike logIn, and the next screen is the subject category
		// list.
		assertEquals(UISubjectCategory.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changePassword() throws Exception {
		account("change1", "old666");
		signIn("change1", "old666");
		Activity security = Host.launch(new Intent(ctx, UISecuritySettings.class));
		security.findViewById(R.id.linelyPassword).performClick();
		Activity change = Host.follow(security);
		type(change, R.id.etOldPassword, "old666");
		type(change, R.id.etNewPassword, "new666");
		type(change, R.id.etConfirmPassword, "new666");
		// A successful change ends the session and closes the change screen.
		clickFor(change, R.id.btnSubmit, "修改成功");
		assertTrue(change.isFinishing());
		assertFalse(ctx.getSession().isLogin());
		// The screen started after the change is the login screen, with the password field empty.
		UILogin login = (UILogin) Host.follow(change);
		assertEquals("", text(login, R.id.etPassword));
		logInWith(login, "change1", "new666");
		// The old password no longer works after the change.
		assertEquals("用户名或密码错误", Fixtures.login("change1", "old666").obj);
	}

	@Test
	public void changePasswordRules() throws Exception {
		account("change2", "old666");
		signIn("change2", "old666");
		Activity change = Host.launch(new Intent(ctx, UIChangePassword.class));
		type(change, R.id.etOldPassword, "bad666");
		type(change, R.id.etNewPassword, "new");
		type(change, R.id.etConfirmPassword, "new667");
		// All three field errors appear together from one click.
		change.findViewById(R.id.btnSubmit).performClick();
		assertEquals("*密码错误", text(change, R.id.tvOldPassword));
		assertEquals("*密码长度应不小于6个字符", text(change, R.id.tvNewPassword));
		// The expected text ends with a space, so it must match exactly.
		assertEquals("*确认密码与新密码不一致，请重新输入 ", text(change, R.id.tvConfirmPassword));
		assertFalse(change.isFinishing());
		// the password was reset elsewhere: the server refuses the old one
		FindPasswordController find = ctx.getComponent(FindPasswordController.class);
		// Requesting a code and then redeeming it resets the password on the server, behind the
		// open screen's back.
		Fixtures.reply(h -> find.getFindPassword("change2", h));
		assertEquals(1, Fixtures.reply(h -> find.getPassword("change2", server.lastCode("change2"), h)).what);
		type(change, R.id.etOldPassword, "old666");
		type(change, R.id.etNewPassword, "new666");
		type(change, R.id.etConfirmPassword, "new666");
		// The form now passes every local check, but the server refuses the old password.
		clickFor(change, R.id.btnSubmit, "原密码错误");
		assertFalse(change.isFinishing());
		// the new password edited after the confirmation matched: nothing is sent
		Dialog wait = ShadowDialog.getLatestDialog();
		type(change, R.id.etNewPassword, "new667");
		change.findViewById(R.id.btnSubmit).performClick();
		assertSame(wait, ShadowDialog.getLatestDialog());
	}

	@Test
	public void personalCentreAndProfile() throws Exception {
		account("prof1", "prof66");
		Fixtures.subject(Fixtures.FREE);
		signIn("prof1", "prof66");
		Activity centre = centre();
		assertTrue(Host.waitFor(() -> "IDSKAO".equals(text(centre, R.id.textView_name))));
		assertEquals("prof1", text(centre, R.id.textView_username));
		centre.findViewById(R.id.lay_chang_liang_bg).performClick();
		// Built with an ActivityController instead of Host.launch so the screen can be paused and
		// resumed later.
		ActivityController<UIPersonalDataAccording> c = Robolectric.buildActivity(UIPersonalDataAccording.class,
				shadowOf(centre).getNextStartedActivity()).setup();
		UIPersonalDataAccording data = c.get();
		assertTrue(Host.waitFor(() -> "男".equals(text(data, R.id.tvGender))));
		assertEquals("prof1", text(data, R.id.tvAccount));
		data.findViewById(R.id.linelyUserName).performClick();
		Host.resetToasts();
		// Types the new nickname into the edit dialog opened by the nickname row.
		answer("小明");
		assertTrue(Host.waitFor(() -> "小明".equals(text(data, R.id.tvNickname))));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		data.findViewById(R.id.linelyGender).performClick();
		Activity gender = Host.follow(data);
		// The gender screen does not consume a volume key.
		assertFalse(gender.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		gender.findViewById(R.id.btn_woman).performClick();
		assertTrue(gender.isFinishing());
		assertTrue(Host.waitFor(() -> !profile().isSex()));
		data.findViewById(R.id.linelyArea).performClick();
		Activity region = Host.follow(data);
		ListView list = (ListView) region.findViewById(R.id.region_listView);
		// The third region in the list is the one expected as the address below.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertTrue(region.isFinishing());
		// Pausing and resuming the data screen runs its resume after the region screen closes.
		c.pause().resume();
		assertTrue(Host.waitFor(() -> "上海".equals(profile().getAddress())));
		// the next visit shows what the server keeps
		Activity again = Host.launch(new Intent(ctx, UIPersonalDataAccording.class));
		assertTrue(Host.waitFor(() -> "女".equals(text(again, R.id.tvGender))));
		assertEquals("小明", text(again, R.id.tvNickname));
		// The address is shown in tvBirthTime.
		assertEquals("上海", text(again, R.id.tvBirthTime));
		assertEquals("小明", ctx.getSession().getUser().getNickName());
		// the updates left the birthday and the password as they were
		assertEquals("1990/1/1 0:00:00", profile().getBirthday());
		assertEquals(1, Fixtures.login("prof1", "prof66").what);
	}

	@Test
	public void nicknameRules() throws Exception {
		account("nick1", "nick66");
		signIn("nick1", "nick66");
		Activity data = Host.launch(new Intent(ctx, UIPersonalDataAccording.class));
		// Each row pairs a rejected nickname with the toast expected for it.
		for (String[] t : new String[][] { { "小 明", "不能使用空格" }, { "小明!", "格式错误，不能使用特殊字符" },
				{ "一二三四五六七八九十一", "昵称长度应在1-10个汉字之间" } }) {
			data.findViewById(R.id.linelyUserName).performClick();
			answer(t[0]);
			assertEquals(t[1], ShadowToast.getTextOfLatestToast());
		}
		// No rejected nickname reached the server, so the nickname stays empty.
		assertEquals("", profile().getNickName());
	}

	@Test
	public void securitySettings() throws Exception {
		// logged out, the personal data is refused: the checked code is answered, not a crash
		UIPhoneBinding out = Host.launch(new Intent(ctx, UIPhoneBinding.class).putExtra("binding", "未绑定"));
		type(out, R.id.etPhone, "13955556666");
		clickFor(out, R.id.btnSubmit, "验证码已发送");
		type(out, R.id.etVerificationCode, server.lastCode("13955556666"));
		// After the code is checked, the missing profile is reported with a toast instead of
		// failing.
		clickFor(out, R.id.btnSubmit, "没有获取到个人资料");
		account("safe1", "safe66");
		signIn("safe1", "safe66");
		Activity security = Host.launch(new Intent(ctx, UISecuritySettings.class));
		// Waits until the row has a click listener, so the click below does not fall on a row that
		// ignores it.
		assertTrue(Host.waitFor(() -> security.findViewById(R.id.linelyPhone).hasOnClickListeners()));
		assertEquals("未绑定", text(security, R.id.tvPhone));
		// bind a phone: the number is checked, a code goes to the server's log
		security.findViewById(R.id.linelyPhone).performClick();
		UIPhoneBinding bind = (UIPhoneBinding) Host.follow(security);
		type(bind, R.id.etPhone, "13933334444");
		clickFor(bind, R.id.btnSubmit, "验证码已发送");
		// A second click with the code field still empty is refused locally.
		clickFor(bind, R.id.btnSubmit, "验证码不能为空");
		type(bind, R.id.etVerificationCode, server.lastCode("13933334444"));
		bind.findViewById(R.id.btnSubmit).performClick();
		assertTrue(Host.waitFor(bind::isFinishing));
		assertEquals("13933334444", profile().getTel());
		// and unbind it
		Activity again = Host.launch(new Intent(ctx, UISecuritySettings.class));
		assertTrue(Host.waitFor(() -> "13933334444".equals(text(again, R.id.tvPhone))));
		assertTrue(again.findViewById(R.id.linelyPhone).hasOnClickListeners());
		ShadowLog.clear(); // the bind steps above may ask for their code before the guid arrives
		again.findViewById(R.id.linelyPhone).performClick();
		// The code from the bind steps, captured before the unbind screen requests a new one.
		String bound = server.lastCode("13933334444");
		UIPhoneBinding unbind = (UIPhoneBinding) Host.follow(again);
		// The wait passes once the server holds a new code for the number and the button reads
		// "解除绑定".
		assertTrue(Host.waitFor(() -> !bound.equals(server.lastCode("13933334444")) && "解除绑定".equals(text(unbind, R.id.btnSubmit))));
		type(unbind, R.id.etPhone, "13933334444");
		clickFor(unbind, R.id.btnSubmit, "验证码不能为空");
		type(unbind, R.id.etVerificationCode, server.lastCode("13933334444"));
		unbind.findViewById(R.id.btnSubmit).performClick();
		assertTrue(Host.waitFor(unbind::isFinishing));
		// No code request was logged with an empty guid.
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("SendCode?guid=&")));
		assertEquals("", profile().getTel());
		// an account registered by phone sets its e-mail here
		assertEquals(1, Fixtures.reply(h -> ctx.getComponent(UserController.class).postVerificationGuid("", "", "13944445555", 1, h)).what);
		assertEquals(1, Fixtures.reply(h -> ctx.getComponent(UserController.class).reg("", "safe66", "", "13944445555",
				server.lastCode("13944445555"), h)).what);
		signIn("13944445555", "safe66");
		Activity phone = Host.launch(new Intent(ctx, UISecuritySettings.class));
		assertTrue(Host.waitFor(() -> phone.findViewById(R.id.linelyPhone).hasOnClickListeners()));
		// For an account registered by phone, the row shows the e-mail label, spaces included,
		// instead of the phone label.
		assertEquals("邮        箱：", text(phone, R.id.tvName));
		phone.findViewById(R.id.linelyPhone).performClick();
		Host.resetToasts();
		// The e-mail is set through a text dialog, not the binding screen.
		answer("me@example.com");
		assertTrue(Host.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("me@example.com", text(phone, R.id.tvPhone));
		assertEquals("me@example.com", profile().getEmail());
	}

	@Test
	public void avatar() throws Exception {
		account("face1", "face66");
		Fixtures.subject(Fixtures.FREE);
		signIn("face1", "face66");
		UIPersonalCenter centre = (UIPersonalCenter) centre();
		centre.findViewById(R.id.imageView_head).performClick();
		// The first item of the head image dialog picks a picture from content, as the GET_CONTENT
		// action asserted next shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(centre).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Feeds a content URI back as the picked image, which leads the centre to request a crop.
		shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(centre).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
		// The cropped picture arrives as a 90x90 bitmap in the "data" extra.
		shadowOf(centre).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// buildFile creates the cache file's parent directories but not the file itself.
		File cache = FileUtils.buildFile(DiskCacheUtil.buidCacheKey(ctx, "1.jpg", "face1"), false);
		assertTrue(Host.waitFor(cache::exists));
		// headImage.jpg in the files directory holds the bytes that were uploaded.
		byte[] sent = Files.readAllBytes(new File(ctx.getFilesDir(), "headImage.jpg").toPath());
		// fetched back from the server when the cache is gone
		assertTrue(cache.delete());
		Message m = Fixtures.reply(h -> ctx.getComponent(ImageController.class).getUserFace("face1", h));
		assertEquals(1, m.what);
		// With the cache deleted, the face is fetched from the server, must match the uploaded
		// bytes, and is cached again.
		assertArrayEquals(sent, Files.readAllBytes(((File) m.obj).toPath()));
		assertTrue(cache.exists());
		// by user id: fetched again once its cached copy is gone; a photo the server lacks is answered with an error
		ImageController img = ctx.getComponent(ImageController.class);
		// Each reply is a file that is deleted, so the second call must fetch the photo again.
		for (int i = 0; i < 2; i++)
			assertTrue(((File) Fixtures.reply(h -> img.getPhotos(ctx.getSession().getUser().getId(), h)).obj).delete());
		// The server has no photo for id "0" and answers with -4.
		assertEquals(-4, Fixtures.reply(h -> img.getPhotos("0", h)).what);
		// no picture left to send: one failure, and nothing sent
		assertTrue(new File(ctx.getFilesDir(), "headImage.jpg").delete());
		List<Integer> got = replies(h -> ctx.getComponent(ImageController.class).setPhoto(h));
		// With no picture file, setPhoto answers with exactly one -4.
		assertEquals(List.of(-4), got);
	}

	@Test
	public void olderProfileScreens() throws Exception {
		account("old1", "old666");
		Fixtures.subject(Fixtures.FREE);
		signIn("old1", "old666");
		UISubjectCenter home = Host.launch(new Intent(ctx, UISubjectCenter.class));
		// Calls the prompt to complete the profile directly instead of waiting for the home screen
		// to show it.
		home.dialogPerfectInfor();
		press(ctx.getString(R.string.regeist_pass_after), DialogInterface.BUTTON_POSITIVE);
		Activity data = Host.follow(home);
		assertTrue(Host.waitFor(() -> "SAMPLEUSER".equals(text(data, R.id.edtNickname))));
		type(data, R.id.edtNickname, "老王");
		// edtBirthTime holds the address, as getAddress shows below.
		type(data, R.id.edtBirthTime, "四川");
		data.findViewById(R.id.btnWoman).performClick();
		data.findViewById(R.id.textView_save).performClick();
		assertTrue(Host.waitFor(data::isFinishing));
		PersonalData p = profile();
		assertEquals("老王", p.getNickName());
		assertEquals("四川", p.getAddress());
		assertFalse(p.isSex());
		// the user centre greets the user and logs out
		User u = ctx.getSession().getUser();
		// The user centre reads the account from the "user" extra.
		Activity user = Host.launch(new Intent(ctx, UIUserCenter.class).putExtra("user", u));
		assertEquals("Hello, old1!", text(user, R.id.user_info));
		((UIUserCenter) user).logout(null);
		assertEquals("Logout Success! - old1", ShadowToast.getTextOfLatestToast());
		assertFalse(ctx.getSession().isLogin());
		assertEquals(UILogin.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
		((UIUserCenter) Host.launch(new Intent(ctx, UIUserCenter.class))).logout(null);
		assertEquals("Logout Success! - ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void notices() throws Exception {
		Fixtures.subject(Fixtures.FREE);
		signIn("demo", "123456");
		Host.launch(new Intent(ctx, UISubjectCenter.class));
		// Waits until the subject's notice list holds two notices.
		assertTrue(Host.waitFor(() -> ctx.getSession().getSubject().getNoticeList().size() == 2));
		Notice n = ctx.getSession().getSubject().getNoticeList().get(1);
		assertEquals("考试报名提醒", n.getTitle());
		assertEquals("2015-06-10 09:30:00", n.getTime());
		Activity centre = Host.launch(new Intent(ctx, UIPersonalCenter.class));
		// The personal centre marks that notices exist.
		assertEquals("有通知", text(centre, R.id.notice_tvIcon));
	}
}
