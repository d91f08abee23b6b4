/*
 * A RelativeLayout for grid cell items that adds no behaviour; it keeps all four standard view
 * constructors so it can be inflated from XML or built in code. The four-argument one needs a
 * newer API level, which the lint suppression covers.
 */
package com.beltevia.mobilelite.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

@SuppressLint("NewApi")
public class FileGridCellItem extends RelativeLayout {
	public FileGridCellItem(Context c) {
		super(c);
	}

	public FileGridCellItem(Context c, AttributeSet attrs) {
		super(c, attrs);
	}

	public FileGridCellItem(Context c, AttributeSet attrs, int style) {
		super(c, attrs, style);
	}

	public FileGridCellItem(Context c, AttributeSet attrs, int style, int resId) {
		super(c, attrs, style, resId);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
}
