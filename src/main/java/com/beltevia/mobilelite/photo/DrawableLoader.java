/*
 * Holds a target view, a scale type and a file path, and starts a DrawableLoadTask from its
 * constructor, so creating one begins the load.
 */
package com.beltevia.mobilelite.photo;

import android.widget.ImageView;

public final class DrawableLoader {

    String path;
    ImageView.ScaleType scaleType;
    ImageView target;


    public DrawableLoader(ImageView target, ImageView.ScaleType scaleType, String path) {
        this.path = path;
        this.scaleType = scaleType;
        this.target = target;

        DrawableLoadTask task = new DrawableLoadTask(this);
        task.execute();
    }
}
