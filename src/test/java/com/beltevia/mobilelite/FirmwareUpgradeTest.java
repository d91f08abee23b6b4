package com.beltevia.mobilelite;

import static org.junit.Assert.assertArrayEquals;

import android.app.Dialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Update now: the bundled image goes to the box's first drive, the box reboots and the countdown shows. Alone in its
 * class: the 180 s countdown holds the app's task queue.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/notes.txt=hello");

	@Test
	public void updateNowPutsTheBundledImageOnTheFirstDriveAndRebootsTheBox() throws Exception {
		MainActivity main = FirmwareTest.start(box, "2.0.0.5");
		Dialog upgrade = FirmwareTest.updateNow();
		BoxRule.waitFor(() -> "1".equals(box.box.values().get("reboot"))
				&& BoxRule.shown(upgrade.findViewById(R.id.label_subtitle)).equals(main.getString(R.string.reboot_to_upgrade) + "\n"));
		assertArrayEquals(main.getAssets().open("fw/mlwG2_v2.0.0.6.bin").readAllBytes(), Files.readAllBytes(new File(box.folder, "usb1/mlwG2_v2.0.0.6.bin").toPath()));
	}
}
