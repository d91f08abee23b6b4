package com.beltevia.mobilelite.photo;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * One photo of PhotoActivity's ImageSwitcher: zoomBy scales it about its centre, a horizontal swipe
 * of more than 200 px turns to the previous (right) or next (left) photo, a tap shows or hides the
 * controls.
 */
public class ZoomingImageView extends ImageView {
	private ZoomingImageViewListener factory;
	private final GestureDetector gestureDetector;

	public ZoomingImageView(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				factory.showOrHideThumbnail();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float diff = e2.getX() - e1.getX();
				if (Math.abs(diff) <= 200)
					return false;
				if (diff > 0)
					factory.prevPhoto();
				else
					factory.nextPhoto();
				return true;
			}
		});
	}

	public void setFactory(ZoomingImageViewListener factory) {
		this.factory = factory;
	}

	public void zoomBy(float factor) {
		setScaleX(getScaleX() * factor);
		setScaleY(getScaleY() * factor);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return factory != null && gestureDetector.onTouchEvent(event);
	}
}
