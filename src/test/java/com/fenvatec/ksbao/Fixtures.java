package com.fenvatec.ksbao;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvatec.ksbao.bean.Subject;
import com.fenvatec.ksbao.bean.UpdateInfo;
import com.fenvatec.ksbao.bean.UpdateList;
import com.fenvatec.ksbao.bean.User;
import com.fenvatec.ksbao.controller.UpdateController;
import com.fenvatec.ksbao.controller.UserController;
import com.fenvatec.ksbao.service.TestDBService;
import com.fenvatec.ksbao.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import ksbao.server.StandInServer;

import org.junit.function.ThrowingRunnable;

/** The states most jobs start from, reached through the app's own classes. */
public final class Fixtures {
	/** The free sample subject (in UIHelper.freeToUse's list) and the one that needs activation. */
	public static final String FREE = "QT_GWY_XZZY", PAID = "KJ_CJKJSW";

	/**
	 * Only static helpers; never instantiated.
	 */
	private Fixtures() {
	}

	private static AppContext ctx() {
		return AppContext.getAppContext();
	}

	/** A message the app's controller sends to a handler on the main looper, waited for. */
	public static Message reply(java.util.function.Consumer<Handler> call) {
		final AtomicReference<Message> got = new AtomicReference<Message>();
		call.accept(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles msg once handleMessage returns, so a copy is kept.
				// compareAndSet keeps only the first reply; later ones are dropped.
				got.compareAndSet(null, Message.obtain(msg));
			}
		});
		// The handler runs on the main looper, so the reply only arrives while waitFor idles it.
		// After 30 s without a reply this returns null.
		Host.waitFor(() -> got.get() != null);
		return got.get();
	}

	/** The subject chosen as UISubjectCategory's "记住选择" leaves it: properties and Session. */
	public static Subject subject(String ename) throws Exception {
		// Called first, so a new test's reset of the app's statics happens before the subject is
		// stored, not after.
		Host.server();
		Subject s = new Subject();
		s.setName(ename.equals(FREE) ? "行政职业能力测验" : "初级会计实务");
		s.setSubname(ename);
		// The first two characters of the code: FREE gives "QT", PAID gives "KJ".
		s.setExtra(ename.substring(0, 2));
		ctx().setProperty("subject_name", s.getName());
		ctx().setProperty("subject_ename", ename);
		ctx().setProperty("cate_ename", s.getExtra());
		ctx().getSession().setSubject(s);
		return s;
	}

	/** The subject chosen, and its question database (full, or the increments since) fetched through the app's update check and put in place. */
	public static Subject subjectWithDb(String ename) throws Exception {
		Subject s = subject(ename);
		Message m = reply(h -> ctx().getComponent(UpdateController.class).checkUpdate(h));
		// Expects the reply to carry an UpdateList. A null reply or any other obj type throws
		// here.
		for (UpdateInfo info : ((UpdateList) m.obj).getList()) {
			File f = FileUtils.buildFile(info.getDownloadPath(), false);
			try (InputStream in = new URL(info.getUrl()).openStream(); FileOutputStream out = new FileOutputStream(f)) {
				in.transferTo(out);
			}
			// Type 6 entries are unpacked by dealAllDBZip. Every other type is applied from the
			// downloaded file's path.
			if (info.getType() == 6) {
				FileUtils.dealAllDBZip(info, ctx());
			} else {
				ctx().getComponent(UpdateController.class).executeUpdate(f.getPath());
			}
		}
		// Runs once every file is in place, so the database opened is the updated one.
		ctx().getComponent(TestDBService.class).initTestDb();
		return s;
	}

	/** Runs the body with the sample data's later batches released (the third holds more than a page of questions). */
	public static void withLaterBatches(ThrowingRunnable body) throws Throwable {
		StandInServer server = Host.server();
		// Two batches in, two out in finally, so later tests see only the base data even when the
		// body throws.
		server.addBatch();
		server.addBatch();
		try {
			body.run();
		} finally {
			server.dropBatch();
			server.dropBatch();
		}
	}

	/** Logs in through UserController.login, saving the account as UILogin does; returns the controller's reply. */
	public static Message login(String name, String password) throws Exception {
		Host.server();
		// Stored before the call, in the order UILogin saves them.
		ctx().setProperty("username", name);
		ctx().setProperty("password", password);
		User u = new User();
		u.setUsername(name);
		u.setPassword(password);
		return reply(h -> ctx().getComponent(UserController.class).login(u, h));
	}
}
