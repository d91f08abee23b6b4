package com.beltevia.mobilelite;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The program's start, tried as a new user would. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public BoxRule box = BoxRule.none();

	static void waitFor(java.util.function.BooleanSupplier c) {
		long end = System.currentTimeMillis() + 20000;
		while (!c.getAsBoolean()) {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try { Thread.sleep(50); } catch (InterruptedException e) { }
		}
	}

	@Test
	public void withNoBoxTheConnectionScreenSaysNotConnected() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView line1 = (TextView) activity.findViewById(R.id.line1);
		waitFor(() -> activity.getString(R.string.device_is_not_connected).equals(line1.getText().toString()));
		assertEquals(activity.getString(R.string.device_connection_instruction),
				((TextView) activity.findViewById(R.id.line2)).getText().toString());
	}
}
