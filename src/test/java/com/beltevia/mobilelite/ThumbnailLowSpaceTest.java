package com.beltevia.mobilelite;

import com.beltevia.mobilelite.storage.StorageManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

/** ThumbnailTest with under 500 MiB free where the pictures are cached: the cache is cleaned, and each picture still gets its thumbnail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailLowSpaceTest extends ThumbnailTest {
	@Before
	public void spaceIsLow() {
		ShadowStatFs.registerStats(StorageManager.getStorageRoot() + "/ImageCaches", 100000, 100000, 100000);
	}
}
