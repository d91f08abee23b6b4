/*
 * Draws one bitmap through a Matrix and lets the user drag it, pinch-zoom it and double-tap to
 * zoom. setBitmap and onSizeChanged build a fitted starting matrix and the scale limits.
 * onTouchEvent applies drags and pinches starting from a copy of the matrix saved at gesture
 * start. On release, settleBounds slides the image back inside the view. The scale and trans
 * fields cache matrix values that the gesture listener and both runnables read and write. While
 * animating is true, manual touch input is ignored.
 */
package com.beltevia.mobilelite.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ZoomableImageView extends View {

    /**
     * View size in pixels, set by setBitmap and onSizeChanged and used by settleBounds for
     * centring and edge limits.
     */
    private int viewWidth, viewHeight;
    /**
     * Shows whether the last setBitmap call passed a bitmap; setBitmap(null) does not clear the
     * bitmap field.
     */
    public boolean hasBitmap;

    Bitmap bitmap = null;
    Paint paint;
    /**
     * Bitmap-to-view transform built from uniform scales and translations. MSCALE_X is therefore
     * the zoom and MTRANS_X/Y the image's top-left corner in view pixels.
     */
    Matrix imageMatrix = new Matrix();
    /**
     * Snapshot of imageMatrix at drag or pinch start. Each move restarts from it, so offsets are
     * measured from the gesture start rather than added up per event.
     */
    Matrix savedMatrix = new Matrix();

    // We can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int touchMode = NONE;

    // Remember some things for zooming
    PointF startPoint = new PointF();
    float pinchMinDelta = 0.2f;
    /**
     * True while a zoom or bounds animation runs. onTouchEvent then consumes events without moving
     * the image, and double taps are ignored.
     */
    boolean animating = false;
    float shrinkFactor = 0.5f;
    /**
     * Finger spacing when the pinch began; the pinch zoom factor is the current spacing divided by
     * this.
     */
    float pinchStartDistance = 1f;
    /**
     * Midpoint of the two fingers at pinch start, held fixed as the zoom pivot for the whole
     * pinch.
     */
    PointF pinchCenter = new PointF();
    /**
     * Runs the animation runnables on the looper of the thread that created the view.
     */
    Handler handler = new Handler();
    /**
     * In fit mode 0, setBitmap and onSizeChanged replace this with four times minScale.
     */
    float maxScale = 8f;
    float superMaxScale = 25f;
    float overZoomScale = 20f;
    /**
     * Pixels per dp, used by the fling handler to compare distances in dp.
     */
    float density;

    PhotoListener pageListener;
    private GestureDetector gestureDetector;


    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        density = context.getResources().getDisplayMetrics().density;

        initPaint();
        gestureDetector = new GestureDetector(new ZoomGestureListener(this));
        fitMode = 0;
    }
    public ZoomableImageView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);

        density = context.getResources().getDisplayMetrics().density;

        initPaint();
        gestureDetector = new GestureDetector(new ZoomGestureListener(this));
        fitMode = 0;
    }
    
    /**
     * Distance between the first two pointers. It is called only for pointer-down and zoom-mode
     * moves, when a second finger is present.
     */
    private static float pinchDistance(MotionEvent ev) {
        float dx = ev.getX(0) - ev.getX(1);
        float dy = ev.getY(0) - ev.getY(1);
        return FloatMath.sqrt(dx * dx + dy * dy);
    }

    /**
     * Cached zoom and translation from the matrix, plus the pan target that BoundsSettleRunnable
     * moves toward.
     */
    float scale, transX, transY, targetX, targetY;
    final Runnable boundsRunnable = new BoundsSettleRunnable(this);

    private void initPaint() {
        paint = new Paint();
    }

    /**
     * First snaps any scale below minScale back up around the view centre. It then picks a
     * translation target for each axis and, if either axis must move, starts BoundsSettleRunnable
     * after 100 ms. With no bitmap it does nothing.
     */
    final void settleBounds() {

        if (bitmap == null)
            return;

        float[] valueArray = new float[9];
        imageMatrix.getValues(valueArray);
        scale = valueArray[Matrix.MSCALE_X];
        if (scale < minScale) {
            imageMatrix.postScale(minScale / scale, minScale / scale, viewWidth / 2, viewHeight / 2);
            invalidate();
        }
        imageMatrix.getValues(valueArray);
        scale = valueArray[Matrix.MSCALE_X];
        transX = valueArray[Matrix.MTRANS_X];
        transY = valueArray[Matrix.MTRANS_Y];
        boolean needTranslateX = false, needTranslateY = false;
        // safeX is the view width minus the scaled image width. A negative value means the image
        // is wider and may sit anywhere from safeX to 0. For example, with view 1000 and image
        // 1500, transX 50 targets 0 and transX -600 targets -500.
        int safeX = viewWidth - (int)(bitmap.getWidth() * scale);
        int safeY = viewHeight - (int)(bitmap.getHeight() * scale);
        if (safeX < 0) {
            if (transX > 0f) {
                needTranslateX = true;
                targetX = 0;
            }
            else if (transX < safeX) {
                needTranslateX = true;
                targetX = safeX;
            }
        }
        else {
            // An image no wider than the view is always re-centred. For example, view 1000 and
            // image 800 give targetX 100.
            needTranslateX = true;
            targetX = safeX / 2;
        }
        if (safeY < 0) {
            if (transY > 0f) {
                needTranslateY = true;
                targetY = 0;
            }
            else if (transY < safeY) {
                needTranslateY = true;
                targetY = safeY;
            }
        }
        else {
            needTranslateY = true;
            targetY = safeY / 2;
        }

        if (needTranslateX || needTranslateY) {
          // An axis that needs no move keeps its current value, so the runnable leaves it still.
          if (!needTranslateY) targetY = transY;
          if (!needTranslateX) targetX = transX;
            // Setting animating now means touches during the 100 ms delay are also ignored.
            animating = true;
            handler.removeCallbacks(boundsRunnable);
            handler.postDelayed(boundsRunnable, 100L);
        }
    }

    int fitMode;

    /**
     * Installs a bitmap and rebuilds the matrix from scratch, discarding any zoom or pan. It does
     * nothing while the view has no parent. If the view is not yet laid out, the sizes read as 0,
     * and onSizeChanged fits the bitmap again once the real size arrives.
     */
    public final void setBitmap(Bitmap bmp) {

        if (getParent() == null)
            return;
        if (bmp != null) {

            hasBitmap = true;
            bitmap = bmp;
            viewWidth = getWidth();
            viewHeight = getHeight();

            int bitmapHeight = bitmap.getHeight();
            int bitmapWidth = bitmap.getWidth();

            imageMatrix.reset();

            // A zero-width bitmap is skipped, which keeps the aspect ratio below from dividing by
            // zero.
            if (bitmapWidth != 0) {
                if (fitMode == 0) {
                    float h_ratio = (float)bitmapHeight / (float)bitmapWidth;
                    float c_ratio = (float)viewHeight / viewWidth;
                    int xOffset = 0;
                    int yOffset = 0;
                    float scaleVal;
                    // A bitmap relatively taller than the view fits the height and is centred
                    // horizontally; otherwise it fits the width and is centred vertically. For
                    // example, view 1080x1920 and bitmap 1000x1000 give scale 1.08 and yOffset
                    // (1920-1080)/2 = 420.
                    if (h_ratio > c_ratio) {
                        scaleVal = (float)viewHeight / (float)bitmapHeight;
                        xOffset = (int)((viewWidth - (scaleVal * bitmapWidth)) / 2);
                        imageMatrix.setScale(scaleVal, scaleVal);
                        imageMatrix.postTranslate(xOffset, yOffset);
                    }
                    else {
                        scaleVal = (float)viewWidth / (float)bitmapWidth;
                        yOffset = (int)((viewHeight - (scaleVal * bitmapHeight)) / 2);
                        imageMatrix.setScale(scaleVal, scaleVal);
                        imageMatrix.postTranslate(xOffset, yOffset);
                    }
                    transX = xOffset;
                    transY = yOffset;
                    scale = scaleVal;
                    // The fitted scale becomes the zoom floor, and four times it becomes the
                    // ceiling.
                    minScale = scale;
                    maxScale = minScale * 4f;
                }
                else {
                    // Other fit modes show the bitmap at 1:1. It is centred on each axis where it
                    // is smaller than the view; a wider bitmap starts at the left edge, and a
                    // taller one at the top.
                    int xOffset = 0;
                    int yOffset = 0;
                    if (bitmapWidth > viewWidth) {
                        if (bitmapHeight <= viewHeight) {
                            yOffset = (viewHeight - bitmapHeight) / 2;
                        }
                        imageMatrix.postTranslate(0, yOffset);
                    }
                    else {
                        xOffset = (viewWidth - bitmapWidth) / 2;
                        if (bitmapHeight <= viewHeight) {
                            yOffset = (viewHeight - bitmapHeight) / 2;
                        }
                        imageMatrix.postTranslate(xOffset, yOffset);
                    }
                    transX = xOffset;
                    transY = yOffset;
                    scale = 1.0f;
                    minScale = 1.0f;
                }
                invalidate();
            }
        }
        else {
            hasBitmap = false;
        }
    }

    public final void setPageListener(PhotoListener listener) {
        pageListener = listener;
    }

    /**
     * Tells ImagePager whether the image can still move horizontally. It returns false with no
     * bitmap, when the image is no wider than the view, or when the edge on the asked side is
     * already within 1 px of the view edge. dx < 0 asks about the left edge and dx > 0 about the
     * right edge.
     */
    public final boolean canPanBy(int dx) {
        if (bitmap != null) {

            float[] valueArray = new float[9];
            imageMatrix.getValues(valueArray);
            float transX = valueArray[Matrix.MTRANS_X];
            float scaleX = valueArray[Matrix.MSCALE_X];
            float bmpWidth = scaleX * bitmap.getWidth();
            float availWidth = getWidth();

            if (bmpWidth <= availWidth) {
                return false;
            }
            else if (transX >= -1.0f && dx < 0) {
                return false;
            }
            else if (Math.abs(transX) + availWidth + 1.0f >= bmpWidth && dx > 0) {
                return false;
            }

            return true;
        }
        else {
            return false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        setBitmap(null);

        super.onDetachedFromWindow();


        // The bitmap is recycled and dropped, so the view draws nothing until setBitmap supplies a
        // new one. The Bitmap the caller passed in can no longer be drawn.
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
                System.gc();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (bitmap != null && canvas != null) {
            canvas.drawBitmap(bitmap, imageMatrix, paint);
        }
    }

    /**
     * Re-fits the bitmap on every resize, using the same fit rules as setBitmap. In fit mode 0,
     * setScale replaces the whole matrix, so any zoom or pan is lost.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;

        if (bitmap != null) {
            int bitmapHeight = bitmap.getHeight();
            int bitmapWidth = bitmap.getWidth();
            if (fitMode == 0) {
                float h_ratio = (float)bitmapHeight / (float)bitmapWidth;
                float c_ratio = (float)viewHeight / viewWidth;
                int xOffset = 0;
                int yOffset = 0;
                float scaleVal;
                if (h_ratio > c_ratio) {
                    scaleVal = (float)viewHeight / (float)bitmapHeight;
                    xOffset = (int)((viewWidth - (scaleVal * bitmapWidth)) / 2);
                    imageMatrix.setScale(scaleVal, scaleVal);
                    imageMatrix.postTranslate(xOffset, yOffset);
                }
                else {
                    scaleVal = (float)viewWidth / (float)bitmapWidth;
                    yOffset = (int)((viewHeight - (scaleVal * bitmapHeight)) / 2);
                    imageMatrix.setScale(scaleVal, scaleVal);
                    imageMatrix.postTranslate(xOffset, yOffset);
                }
                transX = xOffset;
                transY = yOffset;
                scale = scaleVal;
                minScale = scale;
                maxScale = minScale * 4f;
            }
            else {
                imageMatrix.reset();
                int xOffset = 0;
                int yOffset = 0;
                if (bitmapWidth > viewWidth) {
                    yOffset = (viewHeight - bitmapHeight) / 2;
                    imageMatrix.postTranslate(0, yOffset);
                }
                else {
                    xOffset = (viewWidth - bitmapWidth) / 2;
                    if (bitmapHeight <= viewHeight) {
                        yOffset = (viewHeight - bitmapHeight) / 2;
                    }
                    imageMatrix.postTranslate(xOffset, yOffset);
                }
                transX = xOffset;
                transY = yOffset;
                scale = 1.0f;
                minScale = 1.0f;
            }
            invalidate();
        }
    }

    /**
     * Double-tap zoom state shared with ZoomGestureListener and ZoomSettleRunnable: the pivot in
     * view pixels, the per-frame step and the target scale. minScale is the zoom floor, which
     * pinch and settleBounds also use.
     */
    float zoomRatio, minScale, pivotX, pivotY, stepScale, targetScale;
    Runnable zoomRunnable = new ZoomSettleRunnable(this);

    /**
     * Reports up and down events to the page listener first, then lets the gesture detector try.
     * If the detector handled the event, such as a double tap, or an animation is running, the
     * event is consumed with no manual drag or pinch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_UP && pageListener != null) {
            pageListener.onTouchUp(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN && pageListener != null) {
            pageListener.onTouchDown(ev);
        }

        boolean handled = gestureDetector.onTouchEvent(ev);

        if (handled || animating)
            return true;

        float[] valueArray;

        float newDist;

        // Handle touch events here...
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:

            if (!animating) {
                savedMatrix.set(imageMatrix);
                startPoint.set(ev.getX(), ev.getY());
                touchMode = DRAG;
            }
            break;
        case MotionEvent.ACTION_POINTER_DOWN:

            pinchStartDistance = pinchDistance(ev);
            // Pinches that start with fingers 10 px or less apart are ignored. This also keeps the
            // later division by pinchStartDistance well away from zero.
            if (pinchStartDistance > 10f) {
                savedMatrix.set(imageMatrix);
                pinchCenter.set((ev.getX(0) + ev.getX(1)) / 2, (ev.getY(0) + ev.getY(1)) / 2);
                touchMode = ZOOM;
            }
            break;
        case MotionEvent.ACTION_UP:
        // Lifting any finger ends the gesture, so the remaining finger does not drag. The cached
        // values are refreshed, and settleBounds then animates the image back into bounds.
        case MotionEvent.ACTION_POINTER_UP:

            touchMode = NONE;

                valueArray = new float[9];
                imageMatrix.getValues(valueArray);
                transX = valueArray[Matrix.MTRANS_X];
                transY = valueArray[Matrix.MTRANS_Y];
                scale = valueArray[Matrix.MSCALE_X];

            if (!animating) settleBounds();

            break;

        case MotionEvent.ACTION_MOVE:


            if (touchMode == DRAG && !animating) {

                // Each move restarts from savedMatrix and applies the full offset since
                // ACTION_DOWN. For example, down at x 100 and a move to x 160 shift the image 60
                // px from where it began.
                imageMatrix.set(savedMatrix);
                float dx = ev.getX() - startPoint.x;
                float dy = ev.getY() - startPoint.y;

                imageMatrix.postTranslate(dx, dy);

            }
            else if (touchMode == ZOOM && !animating) {
                if ((newDist = pinchDistance(ev)) > 10f) {

                    imageMatrix.set(savedMatrix);
                    float fDistance = newDist / pinchStartDistance;

                    valueArray = new float[9];
                    imageMatrix.getValues(valueArray);
                    scale = valueArray[Matrix.MSCALE_X];

                    // The result is clamped to [minScale, maxScale] using the scale read from
                    // savedMatrix. For example, start 1 and maxScale 4 give 1.5 for a spacing
                    // ratio of 1.5, but only 4 for a ratio of 5.
                    if (scale * fDistance <= minScale) {
                        imageMatrix.postScale(minScale / scale, minScale / scale, pinchCenter.x, pinchCenter.y);
                    }
                    else if (scale * fDistance >= maxScale) {
                        imageMatrix.postScale(maxScale / scale, maxScale / scale, pinchCenter.x, pinchCenter.y);
                    }
                    else {
                        imageMatrix.postScale(fDistance, fDistance, pinchCenter.x, pinchCenter.y);
                    }
                }
                else {
                    // Fingers closer than 10 px leave the matrix unchanged for this event.
                    break;
                }
            }
            else {
                break;
            }

            // The cache is refreshed after each applied move, so a following double tap starts
            // from the current scale.
            valueArray = new float[9];
            imageMatrix.getValues(valueArray);
            transX = valueArray[Matrix.MTRANS_X];
            transY = valueArray[Matrix.MTRANS_Y];
            scale = valueArray[Matrix.MSCALE_X];

            break;
        }

        invalidate();

        return true;
    }
}
