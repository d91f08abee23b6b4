/*
 * An ImageView that loads images from file paths through PendingImageLoadTask. It keeps the use
 * counts of RecyclingBitmapDrawables in step with what it shows. loadImage queues a request and
 * starts a task only when none is running. Detaching from the window releases the current
 * drawable.
 */
package com.beltevia.mobilelite.photo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class RecyclingImageView extends ImageView {

    List<ImageRequest> pendingRequests;
    boolean loading;


    public RecyclingImageView(Context context) {
        super(context);
        pendingRequests = new ArrayList<ImageRequest>();
        loading = false;
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pendingRequests = new ArrayList<ImageRequest>();
        loading = false;
    }

    private static void markDrawableInUse(Drawable drawable, boolean inUse) {
        if (drawable instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable)drawable).setInUse(inUse);
        }
        else if (drawable instanceof LayerDrawable) {
            // Layers are walked recursively, so a RecyclingBitmapDrawable nested inside a
            // LayerDrawable is counted too. Other drawables are ignored.
            for (int i = 0, layerCount = ((LayerDrawable)drawable).getNumberOfLayers(); i < layerCount; i++) {
                markDrawableInUse(((LayerDrawable)drawable).getDrawable(i), inUse);
            }
        }
    }

    public final void loadImage(String path, ScaleType scaleType) {

        synchronized (pendingRequests) {
            ImageRequest request = new ImageRequest(this);
            request.path = path;
            request.scaleType = scaleType;
            pendingRequests.add(request);
        }

        // A task that is already running picks up this request on its next pass.
        if (!loading) {
            loading = true;
            PendingImageLoadTask task = new PendingImageLoadTask(this);
            task.execute();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Drawable oldDrawable = getDrawable();
        super.setImageDrawable(drawable);

        // The new drawable is marked before the old one is released. Setting the same drawable
        // again therefore moves its count 1 → 2 → 1 instead of through 0, which would recycle its
        // bitmap.
        markDrawableInUse(drawable, true);
        markDrawableInUse(oldDrawable, false);
    }
}
