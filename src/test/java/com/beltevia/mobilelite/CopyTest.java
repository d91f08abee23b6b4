/*
 * Copies usb1/a.txt to the sd drive twice, each time through the row's action menu, its first item
 * and the folder picker dialog. copyToSd switches the picker to the SD card and waits until the
 * Docs folder shows before pressing copy, so the copy lands in the sd root. The first copy must
 * produce a 5-byte sd/a.txt and keep the original. The second copy finds the file already there
 * and must bring up a MessageDialog titled overwrite_file.
 */
package com.beltevia.mobilelite;

import static com.beltevia.mobilelite.BoxRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.beltevia.mobilelite.view.MessageDialog;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Copying a file from one drive to another through the item menu, the folder picker and the transfer queue. */
@RunWith(RobolectricTestRunner.class)
public class CopyTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/a.txt=hello", "sd/Docs/");

	private void copyToSd(MainActivity activity) {
		View screen = activity.getWindow().getDecorView();
		BoxRule.row(screen, "a.txt").findViewById(R.id.list_item_action).performClick();
		BoxRule.pickMenuItem(screen, 0);
		Dialog picker = ShadowDialog.getLatestDialog();
		BoxRule.click(picker.getWindow().getDecorView(), activity.getString(R.string.sd_card));
		waitFor(() -> BoxRule.shown(picker.getWindow().getDecorView()).contains("Docs"));
		picker.findViewById(R.id.button_copy).performClick();
	}

	@Test
	public void aFileCopiedFromUsbToSdIsInBothAndCopyingAgainAsksToOverwrite() throws Exception {
		MainActivity activity = BoxRule.main("a.txt");
		copyToSd(activity);
		File copy = new File(box.folder, "sd/a.txt");
		waitFor(() -> copy.length() == 5);
		assertTrue(new File(box.folder, "usb1/a.txt").exists());
		// The second copy starts only once the transfer progress bar is hidden, so it does not
		// overlap the first.
		waitFor(() -> !activity.findViewById(R.id.pb_transfer_progress).isShown());
		copyToSd(activity);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
		assertEquals(activity.getString(R.string.overwrite_file),
				((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.label_title)).getText().toString());
	}
}
