/*
 * With no box running, starts the main activity, waits until its first status line reads the
 * not-connected text, and then checks that the second line shows the connection instructions.
 */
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

	@Test
	public void withNoBoxTheConnectionScreenSaysNotConnected() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView line1 = (TextView) activity.findViewById(R.id.line1);
		// The status text can be set after setup returns, once the attempt to reach the box has
		// failed, so the check polls rather than asserting at once.
		BoxRule.waitFor(() -> activity.getString(R.string.device_is_not_connected).equals(line1.getText().toString()));
		assertEquals(activity.getString(R.string.device_connection_instruction),
				((TextView) activity.findViewById(R.id.line2)).getText().toString());
	}
}
