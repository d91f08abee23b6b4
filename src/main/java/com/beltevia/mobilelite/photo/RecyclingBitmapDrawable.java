/*
 * A BitmapDrawable that counts how many views are displaying it. It recycles its bitmap once that
 * count falls to zero, provided it has been shown at least once.
 */
package com.beltevia.mobilelite.photo;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public final class RecyclingBitmapDrawable extends BitmapDrawable {

    private int pinnedCount = 0;
    private int inUseCount = 0;
    private boolean hasBeenDisplayed;


    public RecyclingBitmapDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    private synchronized void recycleIfUnused() {
        // A drawable that was never marked in use is never recycled, even with a zero count. A
        // bitmap that is already recycled is skipped.
        if (pinnedCount <= 0 && inUseCount <= 0 && hasBeenDisplayed && hasLiveBitmap()) {
            Bitmap bitmap = getBitmap();
            bitmap.recycle();
            System.gc();
        }
    }

    private synchronized boolean hasLiveBitmap() {
        Bitmap bitmap = getBitmap();
        return (bitmap != null && !bitmap.isRecycled());
    }

    public final void setInUse(boolean inUse) {

        synchronized (this) {
            if (inUse == true) {
                inUseCount += 1;
                hasBeenDisplayed = true;
            }
            else {
                inUseCount -= 1;
            }
        }

        // This runs after each count change, so a count going from 1 to 0 recycles the bitmap.
        recycleIfUnused();
    }
}
