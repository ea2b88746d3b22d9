package com.fenvatec.ksbao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.fenvatec.ksbao.common.DBHelper;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.service.http.HttpFactory;
import com.fenvatec.ksbao.util.ApiUtils;

import java.util.function.BooleanSupplier;

import ksbao.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The host's part under Robolectric: the stand-in server, starting the activities the app asks for, the main looper. */
public final class Host {
	private static StandInServer server;
	/** The application of the test the statics were last reset for. */
	private static AppContext app;

	private Host() {
	}

	/**
	 * Starts the stand-in server once per JVM and points the update check at it; each test starts logged out, on a
	 * device with an SD card, with no activity, local database or toast of an earlier test left in the app's statics.
	 */
	public static StandInServer server() throws Exception {
		if (server == null) {
			// Started once. The static survives from test to test within the JVM, so later calls
			// reuse it.
			server = StandInServer.start(8023);
		}
		// Assigned on every call, not only when the server starts.
		ApiUtils.UPDATE_URL = server.updateUrl();
		// Robolectric gives each test a new application, so a changed instance marks the first
		// call of a test.
		if (app != AppContext.getAppContext()) {
			app = AppContext.getAppContext();
			// Runs before the resets below, so late replies of an earlier test land first.
			// resetToasts comes last and drops any toast they showed.
			quiesce();
			HttpFactory.remvoeCookie();
			AppManager.getAppManager().AppExit(app);
			// Clears the singleton, so the next use opens this test's database.
			ReflectionHelpers.setStaticField(DBHelper.class, "instance", null);
			resetToasts();
		}
		// Set on every call, after any reset, so each test sees a mounted card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return server;
	}

	/**
	 * Waits (at most 10 s) until no request or background job of an earlier test is still running, then lets its replies
	 * reach their handlers, so that none of them shows a toast or dialog in this test.
	 */
	private static void quiesce() {
		long end = System.currentTimeMillis() + 10000;
		// Ends after three idle checks in a row (about 150 ms), or at the deadline. Any busy check
		// sets the count back to 0.
		for (int idle = 0; idle < 3 && System.currentTimeMillis() < end; idle = busy() ? 0 : idle + 1) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt returns at once, without settling the looper.
				return;
			}
		}
		settle();
	}

	private static boolean busy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			String n = t.getName();
			// Idle pool threads wait rather than run, so only threads doing work count. Threads
			// with other names are ignored.
			if ((n.startsWith("pool-") || n.startsWith("AsyncTask") || n.startsWith("Thread-")
					|| n.equals("stand-in-server")) && t.getState() == Thread.State.RUNNABLE) {
				return true;
			}
		}
		return false;
	}

	/** Creates, starts and resumes the activity the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		Class<T> cls;
		try {
			// The intent must name its component; an implicit intent throws a
			// NullPointerException.
			cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// a device launches an ActivityGroup's inner activities; Robolectric's package manager lacks the SDK-sandbox call
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// The static field is replaced before every launch.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		// setup() creates, starts and resumes the activity and makes it visible.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		// Runs what the activity posted while starting, before the caller looks at it.
		settle();
		return c.get();
	}

	/** Launches the activity that {@code from} asked for last, or returns null when it asked for none. */
	public static Activity follow(Activity from) {
		// Each started intent is handed out once; reading it removes it.
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : launch(next);
	}

	/**
	 * Forgets the toasts shown so far. UIHelper shows its one Toast again with a new text, which replaces the text
	 * recorded for the earlier showing, so the next UIHelper toast gets a new Toast.
	 */
	public static void resetToasts() {
		ShadowToast.reset();
		// Without this, the next UIHelper toast would reuse the old Toast and overwrite its
		// recorded text.
		ReflectionHelpers.setStaticField(UIHelper.class, "toast", null);
	}

	/** Runs what is due on the main looper. */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper, letting background threads work, until the condition holds (at most 30 s). */
	public static boolean waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		// Returns false at the deadline; callers assert the result.
		while (System.currentTimeMillis() < end) {
			settle();
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				// Gives background threads time to post to the main looper before the next settle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** The activity's name and the texts that are visible on it. */
	public static String screen(Activity a) {
		StringBuilder sb = new StringBuilder(a.getClass().getSimpleName()).append(":");
		texts(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		// An invisible view hides its whole subtree, so none of its children are read.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(" [").append(((TextView) v).getText()).append("]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
