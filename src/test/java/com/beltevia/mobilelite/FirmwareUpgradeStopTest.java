/*
 * Checks two ways the firmware upgrade ends without the box rebooting: Cancel tapped in the
 * upgrade dialog, and a box whose usb1 folder is gone. Each test ends by checking that the box's
 * value map holds no "reboot" key.
 */
package com.beltevia.mobilelite;

import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The upgrade stopped: by Cancel, or for want of a drive. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeStopTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/notes.txt=hello");

	@Test
	public void cancelStopsTheUpgrade() {
		FirmwareTest.start(box, "2.0.0.5");
		FirmwareTest.updateNow().findViewById(R.id.button_cancel).performClick();
		// Only time is waited for here: three seconds of wall-clock time pass before the check, so
		// any work still queued after Cancel has had time to run.
		long end = System.currentTimeMillis() + 3000;
		BoxRule.waitFor(() -> System.currentTimeMillis() > end);
		assertFalse(box.box.values().containsKey("reboot"));
	}

	@Test
	public void withNoDriveTheUpgradeSaysSo() {
		// The file goes first, because File.delete removes only an empty directory.
		new File(box.folder, "usb1/notes.txt").delete();
		new File(box.folder, "usb1").delete();
		MainActivity main = FirmwareTest.start(box, "2.0.0.5");
		Dialog upgrade = FirmwareTest.updateNow();
		BoxRule.waitFor(() -> BoxRule.shown(upgrade.findViewById(R.id.label_subtitle)).equals(main.getString(R.string.no_usb_sd_inserted) + "\n"));
		assertFalse(box.box.values().containsKey("reboot"));
	}
}
