/*
 * Puts three pictures on two drives into the Photos listing and, for each, waits until a non-empty
 * thumbnail exists at the path StorageManager gives for that picture's webdav URI.
 * ThumbnailLowSpaceTest reruns the same test with little free space.
 */
package com.beltevia.mobilelite;

import static com.beltevia.mobilelite.BoxRule.waitFor;

import android.net.Uri;

import com.beltevia.mobilelite.storage.StorageManager;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The pictures of the Photos category are fetched from the box and get thumbnails. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/Trips/2019/", "sd/Cam/");

	@Test
	public void eachPictureGetsAThumbnail() throws Exception {
		String[] pictures = { "usb1/Trips/a.jpg", "usb1/Trips/2019/b.png", "sd/Cam/c.jpg" };
		box.photos(pictures);
		for (String p : pictures) {
			File thumb = new File(StorageManager.getThumbnailPath(Uri.parse("webdav://127.0.0.1/" + p)));
			waitFor(() -> thumb.length() > 0);
		}
	}
}
