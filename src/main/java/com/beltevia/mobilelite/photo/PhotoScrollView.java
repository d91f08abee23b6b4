/*
 * Scroll view whose content view is widened to one view width per item, recomputed whenever its
 * size changes.
 */
package com.beltevia.mobilelite.photo;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.List;

public class PhotoScrollView extends ScrollView
{
	static final String TAG = "PhotoScrollView";
	RelativeLayout contentView;
	/**
	 * Makes initialize run only on the first size change.
	 */
	boolean needsLayout = true;
	private List<Uri> items;
	/**
	 * The horizontal scroll bar is enabled only in this constructor.
	 */
	public PhotoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(true);
	}
	
	public PhotoScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public PhotoScrollView(Context context) {
		super(context);
	}
	private void initialize()
	{
	}

	public List<Uri> getItems() {
		return items;
	}

	public void setItems(List<Uri> items) {
		this.items = items;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Log.d(TAG, "onLayout");
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.d(TAG, "onSizeChanged");
		
		if(needsLayout) {
			initialize();
			needsLayout = false;
		}
		
		// Content width is the view width times the item count; 720 pixels and 5 items give 3600,
		// one page per item. contentView and items must both be set before the first size change.
		if(w != oldw || h!=oldh) {
			int tw = w * items.size();
			ViewGroup.LayoutParams lp = contentView.getLayoutParams();
			lp.width = tw;
			contentView.setLayoutParams(lp);
		}
	}
	
	
}
