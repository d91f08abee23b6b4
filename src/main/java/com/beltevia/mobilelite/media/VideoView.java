/*
 * A RelativeLayout that notifies a TaskCallback, set through setLayoutListener, whenever a layout
 * pass changes its bounds; VideoActivity uses this to refit its video surface.
 */
package com.beltevia.mobilelite.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class VideoView extends RelativeLayout {
	private TaskCallback layoutListener;
	
	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public VideoView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public final void setLayoutListener(TaskCallback listener) {
		layoutListener = listener;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// Only layouts with changed bounds notify, and nothing happens before a listener is set.
		if (changed && layoutListener != null) {
			layoutListener.onFinished();
		}
	}
}
