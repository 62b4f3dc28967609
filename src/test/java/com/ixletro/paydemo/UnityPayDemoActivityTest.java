/*
 * Robolectric test that starts UnityPayDemoActivity. Through the fields GameInterface exposes, it
 * checks that billing was initialised with this activity and the expected three arguments, and
 * that the four demo buttons exist.
 */
package com.ixletro.paydemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import android.widget.Button;

import cn.cmgame.billing.api.GameInterface;

import com.joym.backkomskiing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityPayDemoActivityTest {

	@Test
	public void startsAndInitialisesBilling() {
		UnityPayDemoActivity activity = Robolectric.buildActivity(UnityPayDemoActivity.class).setup().get();
		assertSame(activity, GameInterface.initActivity);
		assertArrayEquals(new String[] { "BackkomSkiing", "Telrelix", "4000000000" }, GameInterface.initArgs);
		for (int id : new int[] { R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4 }) {
			// Comparing the class with assertSame requires exactly Button, so a subclass such as
			// AppCompatButton would fail.
			assertSame(Button.class, activity.findViewById(id).getClass());
		}
	}
}
