/*
 * Checks that SdkAPI.initAPI installs CrashHandler as the default uncaught-exception handler, and
 * that a crash on another thread is written to an error log file and then passed on to the handler
 * that was in place before init. The test installs a recording handler first so the hand-on can be
 * counted. It restores the earlier default in finally, whatever the outcome.
 */
package com.telrelix.gamecenter.sdk.offline.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.telrelix.gamecenter.sdk.offline.SdkTestBase;
import com.telrelix.gamecenter.sdk.offline.api.SdkAPI;
import com.telrelix.gamecenter.sdk.offline.biz.ErrorLogBiz;
import com.telrelix.gamecenter.server.GameServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** initAPI installs CrashHandler, which logs a thread's crash and hands it on */
public class CrashHandlerTest extends SdkTestBase {

	@Test
	public void aCrashInAThreadIsLoggedThenHandedOn() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handedOn = new ArrayList<Throwable>();
		// Set before initAPI, so CrashHandler finds this recorder as the handler to pass crashes
		// on to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
		try {
			Activity act = Robolectric.buildActivity(Activity.class).setup().get();
			SdkAPI.initAPI(act, 230);
			// Waits for start-up to reach its mail-list post before checking which handler is
			// installed.
			assertTrue(waitFor(() -> GameServer.lastPost("/game/getMailList") != null));
			assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

			RuntimeException boom = new IllegalStateException("boom in game");
			Thread game = new Thread(() -> {
				throw boom;
			});
			game.start();
			// join returns only after the thread's uncaught handler has run, so the checks below
			// see both the log file and the hand-on.
			game.join();
			assertEquals(1, handedOn.size());
			assertSame(boom, handedOn.get(0));
			File[] logs = new File(Environment.getExternalStorageDirectory(), ".telrelix/error/log").listFiles();
			assertEquals(1, logs.length);
			// The log file's name starts with the app id, 230.
			assertTrue(logs[0].getName().startsWith("230_1001_1_"));
			assertTrue(ErrorLogBiz.readFile(logs[0].getPath()).contains("java.lang.IllegalStateException: boom in game"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
