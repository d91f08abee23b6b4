/*
 * A RelativeLayout subclass for grid cells that adds no behaviour and offers only the two
 * constructors used when inflating from XML.
 */
package com.beltevia.mobilelite.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FileGridCell extends RelativeLayout {
	public FileGridCell(Context c, AttributeSet attrs) {
		super(c, attrs);
	}

	public FileGridCell(Context c, AttributeSet attrs, int style) {
		super(c, attrs, style);
	}
}
