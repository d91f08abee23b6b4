/*
 * Decodes the image file at the loader's path on a background thread. Back on the main thread, it
 * sets the result with the loader's scale type on the loader's target view.
 */
package com.beltevia.mobilelite.photo;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

public final class DrawableLoadTask extends AsyncTask {

    final DrawableLoader loader;

    public DrawableLoadTask(DrawableLoader loader) {
        super();
        this.loader = loader;
    }


    private Drawable decodeDrawable() {

        Drawable drawable = null;

        try {
            // Any exception leaves the result null, and onPostExecute then changes nothing.
            drawable = BitmapDrawable.createFromPath(loader.path);
        }
        catch (Exception ex) { }

        return drawable;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return decodeDrawable();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Drawable drawable = (Drawable)result;

        if (drawable != null && loader.target != null) {
            loader.target.setScaleType(loader.scaleType);
            loader.target.setImageDrawable(drawable);
            // Clearing target and path releases the loader's hold on the view once the image has
            // been set.
            loader.target = null;
            loader.path = null;
        }
    }
}
