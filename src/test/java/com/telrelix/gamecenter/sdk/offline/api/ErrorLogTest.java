package com.telrelix.gamecenter.sdk.offline.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.telrelix.gamecenter.sdk.offline.SdkTestBase;
import com.telrelix.gamecenter.server.GameServer;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** SdkAPI.recordErrorLog writes a log that the next start sends and deletes once accepted */
public class ErrorLogTest extends SdkTestBase {

	@Test
	public void anErrorLogIsSentAtTheNextStartAndDeletedOnceAccepted() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		SdkAPI.initAPI(act, 230);
		// the start's thread ends with the mail list
		assertTrue(waitFor(() -> GameServer.lastPost("/game/getMailList") != null));
		File dir = new File(Environment.getExternalStorageDirectory(), ".telrelix/error/log");
		SdkAPI.recordErrorLog("desc one");
		String[] names = dir.list();
		assertEquals(1, names.length);
		// app id, channel, version code, date
		assertTrue(names[0], names[0].matches("230_1001_1_\\d{4}(-\\d\\d){5}\\.log"));
		File log = new File(dir, names[0]);

		// not accepted (no answer): the log stays for the next start
		GameServer.stop();
		SdkAPI.initAPI(act, 230);
		// With the server stopped there is nothing to wait for; a fixed second gives the start-up
		// thread time to try.
		Thread.sleep(1000);
		assertTrue(log.exists());

		GameServer.start();
		SdkAPI.initAPI(act, 230);
		// The file is deleted only after the server accepts it.
		assertTrue(waitFor(() -> !log.exists()));
		Map<String, String> sent = GameServer.lastPost("/game/addGameErrorLog");
		assertEquals("230", sent.get("eappid"));
		assertEquals("1001", sent.get("echannelid"));
		assertEquals("1", sent.get("eversionCode"));
		assertEquals("desc one", sent.get("error"));
		// Lets the start-up thread finish before the test ends.
		assertTrue(waitFor(() -> GameServer.lastPost("/game/getMailList") != null));
	}
}
