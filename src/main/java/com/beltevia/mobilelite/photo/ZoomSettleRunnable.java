/*
 * Steps a ZoomableImageView's double-tap zoom toward targetScale around (pivotX, pivotY),
 * reposting itself every 15 ms. At the end it snaps scale exactly to the target and calls
 * settleBounds to bring the image back inside the view.
 */
package com.beltevia.mobilelite.photo;

final class ZoomSettleRunnable implements Runnable {

    final ZoomableImageView view;

    ZoomSettleRunnable(ZoomableImageView imageView) {
        this.view = imageView;
    }

    @Override
    public final void run() {

        float zoomRatio = view.targetScale / view.scale;

        if (Math.abs(zoomRatio - 1f) > 0.05) {
            view.animating = true;

            // Zooming in covers 20% of the remaining ratio per frame. For example, scale 1 to
            // target 4 gives ratio 4, step 1.6 and new scale 1.6.
            if (view.targetScale > view.scale) {
                view.stepScale = 1f + (zoomRatio - 1f) * 0.2f;
                view.scale *= view.stepScale;
                // An overshoot is undone and stepScale is set to 1, which leads to the final snap
                // below.
                if (view.scale > view.targetScale) {
                    view.scale = view.scale / view.stepScale;
                    view.stepScale = 1f;
                }
            }
            else {
                // Zooming out covers half the remaining ratio. For example, scale 4 to target 1
                // gives ratio 0.25, step 0.625 and new scale 2.5.
                view.stepScale = 1f - (1f - zoomRatio) * 0.50f;
                view.scale *= view.stepScale;
                if (view.scale < view.targetScale) {
                    view.scale = view.scale / view.stepScale;
                    view.stepScale = 1f;
                }
            }

            if (view.stepScale != 1f) {
                view.imageMatrix.postScale(view.stepScale, view.stepScale, view.pivotX, view.pivotY);
                view.handler.postDelayed(view.zoomRunnable, 15L);
                view.invalidate();
            }
            else {
                view.animating = false;
                view.stepScale = 1f;
                // The final postScale applies the exact leftover ratio, so the matrix ends at
                // targetScale despite float drift across frames.
                view.imageMatrix.postScale(view.targetScale / view.scale, view.targetScale / view.scale, view.pivotX, view.pivotY);
                view.scale = view.targetScale;
                view.handler.removeCallbacks(view.zoomRunnable);
                view.invalidate();
                view.settleBounds();
            }
        }
        else {
            // Within 5% of the target, the zoom finishes the same way in a single step.
            view.animating = false;
            view.stepScale = 1f;
            view.imageMatrix.postScale(view.targetScale / view.scale, view.targetScale / view.scale, view.pivotX, view.pivotY);
            view.scale = view.targetScale;
            view.handler.removeCallbacks(view.zoomRunnable);
            view.invalidate();
            view.settleBounds();
        }
    }
}
