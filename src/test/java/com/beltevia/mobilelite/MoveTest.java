/*
 * Moves the Cam folder from the box's SD card to the phone's offline storage, using a row's action
 * menu and then the destination picker. It then checks that the file's content reached the phone
 * and that the folder left the box's sd directory.
 */
package com.beltevia.mobilelite;

import static com.beltevia.mobilelite.BoxRule.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Moving a folder from the box to the phone. */
@RunWith(RobolectricTestRunner.class)
public class MoveTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/notes.txt=hello", "sd/Cam/cat.jpg=meow");

	@Test
	public void aFolderMovedFromSdToOfflineIsOnThePhoneAndGoneFromSd() throws Exception {
		File phone = Environment.getExternalStorageDirectory();
		// The phone's storage is registered with 1000 blocks, all free and available, and marked
		// mounted, so space is no obstacle here, unlike in NoSpaceTest.
		ShadowStatFs.registerStats(phone, 1000, 1000, 1000);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = BoxRule.main("notes.txt");
		View screen = activity.getWindow().getDecorView();
		BoxRule.tab(screen, activity.getString(R.string.sd_card));
		waitFor(() -> BoxRule.shown(screen).contains("Cam\n"));
		BoxRule.row(screen, "Cam").findViewById(R.id.list_item_action).performClick();
		// Menu item 0 opens the destination picker; the latest dialog is taken to be that picker.
		BoxRule.pickMenuItem(screen, 0);
		Dialog picker = ShadowDialog.getLatestDialog();
		BoxRule.click(picker.getWindow().getDecorView(), activity.getString(R.string.offline));
		picker.findViewById(R.id.button_move).performClick();
		File moved = new File(phone, "Cam/cat.jpg");
		// Waits for both sides of the move: the file present on the phone and the folder gone from
		// the box.
		waitFor(() -> moved.exists() && !new File(box.folder, "sd/Cam").exists());
		assertEquals("meow", new String(Files.readAllBytes(moved.toPath())));
	}
}
