/*
 * Animates a ZoomableImageView's image toward the pan target (targetX, targetY) chosen by
 * settleBounds. It reposts itself on the view's handler every 25 ms and moves a share of the
 * remaining gap each frame. Near the target it snaps the rest of the way and clears animating.
 */
package com.beltevia.mobilelite.photo;

import android.graphics.Matrix;

final class BoundsSettleRunnable implements Runnable {

    final ZoomableImageView view;

    BoundsSettleRunnable(ZoomableImageView imageView) {
        this.view = imageView;
    }

    @Override
    public final void run() {

        // Within 5 px on both axes the animation ends. The matrix is re-read and translated by the
        // exact remaining gap, so the image lands on the target.
        if (Math.abs(view.targetX - view.transX) < 5f && Math.abs(view.targetY - view.transY) < 5f) {

            view.animating = false;
            view.handler.removeCallbacks(view.boundsRunnable);
            float[] valueArray = new float[9];
            view.imageMatrix.getValues(valueArray);
            view.scale = valueArray[Matrix.MSCALE_X];
            view.transX = valueArray[Matrix.MTRANS_X];
            view.transY = valueArray[Matrix.MTRANS_Y];

            float dx = view.targetX - view.transX;
            float dy = view.targetY - view.transY;
            view.imageMatrix.postTranslate(dx, dy);
        }
        else {
            view.animating = true;
            float[] valueArray = new float[9];
            view.imageMatrix.getValues(valueArray);
            view.scale = valueArray[Matrix.MSCALE_X];
            view.transX = valueArray[Matrix.MTRANS_X];
            view.transY = valueArray[Matrix.MTRANS_Y];

            // Each frame covers 30% of the remaining distance, easing out. For example, a 100 px
            // gap moves 30 px, then 21, then 14.7.
            float dx = (view.targetX - view.transX) * 0.3f;
            float dy = (view.targetY - view.transY) * 0.3f;
            view.imageMatrix.postTranslate(dx, dy);
            view.handler.postDelayed(this, 25L);
        }

        view.invalidate();
    }
}
