/*
 * A ViewPager that lets a ZoomableImageView child pan before a horizontal drag turns the page. A
 * zoomed photo therefore scrolls first and pages only at its edge.
 */
package com.beltevia.mobilelite.photo;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ImagePager extends ViewPager {

    private Rect clipRect = null;
    private Point tempPoint = new Point();


    public ImagePager(Context context) { super(context); }

    public ImagePager(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {

        boolean canScroll = false;
        if (v instanceof ZoomableImageView) {
            ZoomableImageView zoomView = (ZoomableImageView)v;
            // dx is negated to match ViewPager's own convention, where a negative direction asks
            // whether more of the left side can be revealed.
            canScroll = zoomView.canPanBy(-dx);
        }
        else {
            canScroll = super.canScroll(v, checkV, dx, x, y);
        }

        return canScroll;
    }
}
