package com.beltevia.mobilelite.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.View;

/**
 * The shade view is used to create the gradient view for scrollable menu
 */
final class ShadeView extends View {

	/** The owner */
	final ScrollableMenu menu;
	/** The paint brush to draw */
	private Paint paint;
	/** Indicate to draw highlighted */
	private boolean highlighted;
	
	/**
	 * Constructs the instance with the owner and context
	 * 
	 * @param menu The owner's menu
	 * @param context The context to use
	 */
	public ShadeView(ScrollableMenu menu, Context context) {
		super(context);
		
		paint = new Paint();
		highlighted = false;
		
		this.menu = menu;
	}
	
	/**
	 * Sets the group view was selected/highlighted
	 */
	public final void setHighlighted() {
		// Does not invalidate; the reversed gradient appears on the next draw. Nothing in this
		// class sets the flag back to false.
		highlighted = true;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width = getWidth();
		int height = getHeight();
		Rect rect = new Rect(0, 0, width, height);
		
		int[] colors = new int[3];
		float[] stops = new float[3];
		// When highlighted the shade runs from transparent to dark (alpha 0xA0). Otherwise it runs
		// from dark to transparent. Both keep alpha 0x40 at 0.312 of the length.
		if (highlighted) {
			colors[0] = 0;
			stops[0] = 0;
			colors[1] = 0x40000000;
			stops[1] = 0.312f;
			colors[2] = 0xA0000000;
			stops[2] = 1.0f;
		} else {
			colors[0] = 0xA0000000;
			stops[0] = 0;
			colors[1] = 0x40000000;
			stops[1] = 0.312f;
			colors[2] = 0;
			stops[2] = 1;
		}
		
		LinearGradient gradient;
		// The gradient follows the longer side: horizontal when wider than tall, vertical
		// otherwise, including a square view.
		if (width > height) {
			gradient = new LinearGradient(0, 0, width, 0, colors, stops, Shader.TileMode.CLAMP);
		} else {
			gradient = new LinearGradient(0, 0, 0, height, colors, stops, Shader.TileMode.CLAMP);
		}
		
		paint.setShader(gradient);
		canvas.drawRect(rect, paint);
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected final void onLayout(boolean layout, int x, int y, int width, int height) {
		super.onLayout(layout, x, y, width, height);
		
		// The first argument is the framework's changed flag; the gradient depends on the size, so
		// only a change needs a redraw.
		if (layout) {
			invalidate();
		}		
	}
}
