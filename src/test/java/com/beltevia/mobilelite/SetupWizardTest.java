package com.beltevia.mobilelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.beltevia.mobilelite.configurations.Setup1Activity;
import com.beltevia.mobilelite.configurations.Setup2Activity;
import com.beltevia.mobilelite.configurations.WaitingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A new user finds the box: the wizard names it, sets its password, and the phone waits to rejoin it. */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/notes.txt=hello");

	/** Starts the program as a new user and opens the wizard's first screen, which it starts for a result. */
	static Setup1Activity openStep1(MainActivity main) {
		BoxRule.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(Setup1Activity.class, intent).setup().get();
	}

	static Setup2Activity openStep2(Setup1Activity setup1) {
		Intent intent = shadowOf(setup1).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(Setup2Activity.class, intent).setup().get();
	}

	/** Hands each screen's result back to the one that started it, as the system does when it closes. */
	static void close(MainActivity main, Setup1Activity setup1, Setup2Activity setup2) {
		BoxRule.waitFor(setup2::isFinishing);
		shadowOf(setup1).receiveResult(setup2.getIntent(), shadowOf(setup2).getResultCode(), null);
		assertTrue(setup1.isFinishing());
		shadowOf(main).receiveResult(setup1.getIntent(), shadowOf(setup1).getResultCode(), null);
	}

	static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field).findViewById(R.id.edit_text)).setText(text);
	}

	@Test
	public void namesTheBoxAndSetsItsPasswordThenWaitsToRejoinIt() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Setup1Activity setup1 = openStep1(main);
		type(setup1, R.id.edit_ssid, "Home-Box");
		setup1.findViewById(R.id.button_next).performClick();
		Setup2Activity setup2 = openStep2(setup1);
		type(setup2, R.id.edit_password1, "secret12");
		type(setup2, R.id.edit_password2, "secret13");
		assertFalse(setup2.findViewById(R.id.button_next).isEnabled());
		type(setup2, R.id.edit_password2, "secret12");
		setup2.findViewById(R.id.button_next).performClick();
		close(main, setup1, setup2);
		assertEquals("Home-Box", box.box.values().get("ssid"));
		assertEquals("secret12", box.box.values().get("wpa2_password"));
		assertEquals(WaitingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
