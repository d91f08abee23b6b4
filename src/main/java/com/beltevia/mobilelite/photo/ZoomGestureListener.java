/*
 * Gesture callbacks for ZoomableImageView. A double tap starts an animated zoom toggle around the
 * tap point through ZoomSettleRunnable. A horizontal fling asks the page listener to turn the page
 * when the image's edge on that side already sits well inside the view.
 */
package com.beltevia.mobilelite.photo;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {

    final ZoomableImageView view;


    ZoomGestureListener(ZoomableImageView instance) {
        super();
        this.view = instance;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent ev) {

        if (!view.animating) {

            view.stepScale = 1f;
            view.animating = true;
            view.pivotX = ev.getX();
            view.pivotY = ev.getY();

            // Toggle rule: a scale more than 0.1 away from maxScale zooms to maxScale, otherwise
            // the zoom returns to minScale. For example, with min 0.5 and max 2, scale 0.5 goes to
            // 2 and scale 2 goes back to 0.5.
            if (Math.abs(view.scale - view.maxScale) > 0.1) {
                view.targetScale = view.maxScale;
            }
            else {
                view.targetScale = view.minScale;
            }
            view.zoomRatio = view.targetScale / view.scale;
            view.handler.removeCallbacks(view.zoomRunnable);
            view.handler.post(view.zoomRunnable);
        }

        return true;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        // Returning false leaves ACTION_DOWN unhandled by the detector, so the view's own touch
        // code still records the drag start.
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
        float dx = e2.getX() - e1.getX();
        // Distances are converted to dp, so the 40 threshold is the same physical length at any
        // screen density.
        dx = dx / view.density;
        if (Math.abs(dx) > 40f) {

            if (view.bitmap != null) {

                float[] valueArray = new float[9];
                view.imageMatrix.getValues(valueArray);
                float viewWidth = view.getWidth() / view.density;
                float bmpWidth = valueArray[Matrix.MSCALE_X] * view.bitmap.getWidth() / view.density;
                float transX = valueArray[Matrix.MTRANS_X] / view.density;

                // A leftward swipe pages forward only when the image's right edge (transX +
                // bmpWidth) is more than 40 dp left of the view's right edge.
                if (dx < 0f && viewWidth - bmpWidth - transX > 40f) {
                    if (view.pageListener != null) view.pageListener.onNextPage();
                }
                // A rightward swipe pages back only when the image's left edge is more than 40 dp
                // right of the view's left edge.
                if (dx > 0f && transX > 40f) {
                    if (view.pageListener != null) view.pageListener.onPreviousPage();
                }
            }
            else {
                // With no bitmap, any fling longer than 40 dp turns the page in its direction.
                if (dx < 0) {
                    if (view.pageListener != null) view.pageListener.onNextPage();
                }
                else {
                    if (view.pageListener != null) view.pageListener.onPreviousPage();
                }
            }
        }
        return super.onFling(e1, e2, vx, vy);
    }
}
