/*
 * Opens FileInfoActivity for the Old folder from the item menu's entry 3, building it from the
 * intent MainActivity started for a result. The share button must be disabled for a folder. Trash,
 * once confirmed, must remove usb1/Old along with the x.txt inside it and finish the info screen,
 * while the sibling a.txt stays on the box.
 */
package com.beltevia.mobilelite;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.beltevia.mobilelite.file.FileInfoActivity;
import com.beltevia.mobilelite.view.MessageDialog;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The info screen of a folder: share is off, delete asks, removes the folder from the box and closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class FileInfoFolderTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/Old/x.txt=x", "usb1/a.txt=hello");

	@Test
	public void folderCannotBeSharedAndDeleteRemovesItFromTheBox() {
		MainActivity activity = BoxRule.main("Old");
		BoxRule.itemMenu(activity.getWindow().getDecorView(), "Old", 3);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		FileInfoActivity info = Robolectric.buildActivity(FileInfoActivity.class, intent).setup().get();
		// Waiting for the name line ensures the info has loaded before the buttons are checked.
		BoxRule.waitFor(() -> BoxRule.shown(info.getWindow().getDecorView()).contains("Old\n"));
		assertFalse(info.findViewById(R.id.button_share).isEnabled());
		info.findViewById(R.id.button_trash).performClick();
		((MessageDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
		BoxRule.waitFor(() -> !new File(box.folder, "usb1/Old").exists());
		BoxRule.waitFor(() -> info.isFinishing());
		assertTrue(new File(box.folder, "usb1/a.txt").exists());
	}
}
