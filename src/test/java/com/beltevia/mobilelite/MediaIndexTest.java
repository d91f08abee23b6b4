package com.beltevia.mobilelite;

import static com.beltevia.mobilelite.BoxRule.shown;
import static com.beltevia.mobilelite.BoxRule.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;

import com.beltevia.mobilelite.media.MediaCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The media index: the box's pictures in nested folders of both drives, saved and read again at the next start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaIndexTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/notes.txt=hi", "usb1/Trips/2019/", "sd/Cam/");

	/** The Photos category's names, one a line. */
	static String pictures(View screen) {
		return shown(BoxRule.find(screen, GridView.class)).replaceAll("(?m)^(?!.*\\.(jpg|png)$).*\n", "");
	}

	@Test
	public void thePhotosCategoryListsTheBoxPicturesAlsoAfterTheNextStart() throws Exception {
		MainActivity main = box.photos("usb1/Trips/a.jpg", "usb1/Trips/2019/b.png", "sd/Cam/c.jpg");
		View screen = main.getWindow().getDecorView();
		String listed = pictures(screen);
		assertEquals(3, listed.split("\n").length);
		for (String name : new String[] { "a.jpg\n", "b.png\n", "c.jpg\n" })
			assertEquals(listed, 1, listed.split(name, -1).length - 1);
		// the next start: a new index (the process's first), read from the saved file
		java.lang.reflect.Field instance = MediaCache.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		main.findViewById(R.id.label_title).performClick();
		BoxRule.pickMenuItem(screen, 0);
		main.findViewById(R.id.label_title).performClick();
		BoxRule.pickMenuItem(screen, 1);
		waitFor(() -> pictures(screen).equals(listed));
	}
}
