package com.telrelix.gamecenter.sdk.offline;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.telrelix.gamecenter.server.GameServer;
import com.unity3d.player.UnityPlayer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Base of the job tests: the server stand-in runs with fresh state, the device has wifi and a
 * mounted external storage, and no Unity message is recorded yet.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

	@Before
	public void startDevice() throws Exception {
		GameServer.start();
		setDevice();
		// Every access to UnityPlayer.messages holds its lock, here and in lastUnityMessage.
		synchronized (UnityPlayer.messages) {
			UnityPlayer.messages.clear();
		}
	}

	@After
	public void stopServer() {
		// Paired with startDevice, so each test gets a server with fresh state.
		GameServer.stop();
	}

	/** Network connected (wifi) and external storage mounted, as on a phone */
	public static void setDevice() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Arguments: detailed state, type, subtype 0, available true, state.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs the work posted to the main looper */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, at most 10 s; false if it never did */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline is checked only after idle and the condition, so the condition gets one
		// last try after 10 s before false is returned.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(50);
		}
	}

	/** The message of the last UnitySendMessage to that method, or null */
	public static String lastUnityMessage(String method) {
		synchronized (UnityPlayer.messages) {
			// Newest first; in each entry, index 1 is the method and index 2 the message.
			for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
				// A null method matches nothing and gives null.
				if (UnityPlayer.messages.get(i)[1].equals(method)) {
					return UnityPlayer.messages.get(i)[2];
				}
			}
		}
		return null;
	}
}
