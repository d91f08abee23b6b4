/*
 * Carries one image load for a RecyclingImageView: the file path and scale type going in, and the
 * decoded drawable coming out.
 */
package com.beltevia.mobilelite.photo;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

final class ImageRequest {

    final RecyclingImageView owner;

    public String path;
    public ImageView.ScaleType scaleType;
    public Drawable drawable;


    ImageRequest(RecyclingImageView owner) {
        this.owner = owner;
    }
}
