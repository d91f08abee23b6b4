/*
 * Creates the folder Trips through the floating panel and checks that it shows on screen and
 * exists as a directory under usb1. It then types trips and expects the name-exists message, so
 * the existing-name check ignores case.
 */
package com.beltevia.mobilelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The floating panel's new folder button makes the folder on the box; a name already there (any case) is refused. */
@RunWith(RobolectricTestRunner.class)
public class NewFolderTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/a.txt=hello");

	@Test
	public void newFolderIsMadeOnTheBoxAndAnExistingNameIsRefused() {
		MainActivity activity = BoxRule.main("a.txt");
		BoxRule.fab(activity, R.id.fab_add_folder);
		BoxRule.type("Trips");
		BoxRule.waitFor(() -> BoxRule.shown(activity.getWindow().getDecorView()).contains("Trips\n"));
		assertTrue(new File(box.folder, "usb1/Trips").isDirectory());
		BoxRule.fab(activity, R.id.fab_add_folder);
		// Only the case differs from Trips; the refusal appears in the latest dialog's message
		// label.
		BoxRule.type("trips");
		assertEquals(activity.getString(R.string.folder_name_exists),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.label_message)).getText().toString());
	}
}
