/*
 * TranslateAnimation built from XML attributes that also carries public start and end coordinates
 * for callers to set and read.
 */
package com.beltevia.mobilelite.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;

public class TranslateAnim extends TranslateAnimation {

    public int startX;
    public int startY;
    public int endX;
    public int endY;

    public TranslateAnim(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
