package com.beltevia.mobilelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.beltevia.mobilelite.configurations.Setup1Activity;
import com.beltevia.mobilelite.configurations.Setup2Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A new user skips both steps of the wizard: nothing is sent to the box and the main screen stays. */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardSkipTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/notes.txt=hello");

	@Test
	public void skippingBothStepsSendsNothing() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Setup1Activity setup1 = SetupWizardTest.openStep1(main);
		SetupWizardTest.type(setup1, R.id.edit_ssid, "Home-Box");
		setup1.findViewById(R.id.button_skip).performClick();
		Setup2Activity setup2 = SetupWizardTest.openStep2(setup1);
		SetupWizardTest.type(setup2, R.id.edit_password1, "secret12");
		SetupWizardTest.type(setup2, R.id.edit_password2, "secret12");
		setup2.findViewById(R.id.button_skip).performClick();
		SetupWizardTest.close(main, setup1, setup2);
		assertEquals("StorageBox", box.box.values().get("ssid"));
		assertEquals("12345678", box.box.values().get("wpa2_password"));
		// the last screen started is still the wizard's own: no waiting screen
		assertEquals(setup2.getComponentName(), shadowOf(main).getNextStartedActivity().getComponent());
		assertFalse(main.isFinishing());
	}
}
