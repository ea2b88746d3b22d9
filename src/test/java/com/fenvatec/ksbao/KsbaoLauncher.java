package com.fenvatec.ksbao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host would: the stand-in server, then the manifest's launcher activity under Robolectric,
 * following each activity the app starts, and prints the screens it reaches. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class KsbaoLauncher {
	@Test
	public void start() throws Exception {
		Host.server();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName("com.fenvatec.android_code_kjds", "com.fenvatec.ksbao.ui.UIKsbaoStart"));
		Activity a = Host.launch(main);
		// At most ten screens. Stops early once an activity starts no other.
		for (int i = 0; a != null && i < 10; i++) {
			// Moves the clock on 3 s, so work posted with a delay of up to 3 s runs before the
			// screen is printed.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			System.out.println("screen: " + Host.screen(a));
			a = Host.follow(a);
		}
	}
}
