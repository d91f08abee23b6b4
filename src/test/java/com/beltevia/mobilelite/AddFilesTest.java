/*
 * Robolectric test of copying phone files into a box folder. It writes two files into a Docs
 * folder under external storage and opens the main screen on a box holding usb1/a.txt. It then
 * drives the picker started by the add-files button: tapping the offline location, then the first
 * folder row's accessory, reaches Docs. Ticking both files and confirming with copy must put them
 * into usb1 while the originals stay.
 */
package com.beltevia.mobilelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.beltevia.mobilelite.file.FilePickerActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The floating panel's add files button: files ticked in a folder of the phone's storage are copied into the open box folder. */
@RunWith(RobolectricTestRunner.class)
public class AddFilesTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/a.txt=hello");

	@Test
	public void pickedPhoneFilesAreCopiedIntoTheOpenFolder() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File phone = new File(Environment.getExternalStorageDirectory(), "Docs");
		phone.mkdirs();
		Files.write(new File(phone, "one.txt").toPath(), "1".getBytes());
		Files.write(new File(phone, "two.txt").toPath(), "22".getBytes());
		// Waits until a.txt, the box's only file, is listed, so the open folder is the one the
		// copies must land in.
		MainActivity activity = BoxRule.main("a.txt");
		BoxRule.fab(activity, R.id.fab_add_files);
		// The picker is started for a result, so its intent is taken from the shadow and a real
		// FilePickerActivity is built from it.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
		ListView files = (ListView) picker.findViewById(R.id.lstFiles);
		ListView folders = (ListView) picker.findViewById(R.id.lstFolders);
		BoxRule.tapItem(folders, activity.getString(R.string.offline));
		BoxRule.waitFor(() -> BoxRule.shown(files).contains("Docs"));
		// The first row's accessory opens that folder; each wait then polls until the next listing
		// is shown.
		folders.getChildAt(0).findViewById(R.id.list_item_accessory).performClick();
		BoxRule.waitFor(() -> BoxRule.shown(folders).contains("Docs"));
		BoxRule.tapItem(folders, "Docs");
		folders.getChildAt(0).findViewById(R.id.list_item_accessory).performClick();
		// two.txt appearing means the Docs listing is loaded, so both files can be ticked.
		BoxRule.waitFor(() -> BoxRule.shown(files).contains("two.txt"));
		BoxRule.tapItem(files, "one.txt");
		BoxRule.tapItem(files, "two.txt");
		picker.findViewById(R.id.button_done).performClick();
		// Picks the copy button of the dialog shown after done.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_copy).performClick();
		// two.txt reaching its full 2 bytes marks the copy as done; then one.txt's content is
		// checked and the source must still exist.
		BoxRule.waitFor(() -> new File(box.folder, "usb1/two.txt").length() == 2);
		assertEquals("1", new String(Files.readAllBytes(new File(box.folder, "usb1/one.txt").toPath())));
		assertTrue(new File(phone, "one.txt").exists());
	}
}
