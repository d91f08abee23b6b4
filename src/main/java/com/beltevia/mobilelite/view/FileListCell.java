/*
 * A LinearLayout subclass for list cells that adds no behaviour; its four constructors forward to
 * the superclass, and the last one needs a newer API level, hence the lint suppression.
 */
package com.beltevia.mobilelite.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

@SuppressLint("NewApi")
public class FileListCell extends LinearLayout {
	public FileListCell(Context c) {
		super(c);
	}

	public FileListCell(Context c, AttributeSet attrs) {
		super(c, attrs);
	}

	public FileListCell(Context c, AttributeSet attrs, int style) {
		super(c, attrs, style);
	}

	public FileListCell(Context c, AttributeSet attrs, int style, int resId) {
		super(c, attrs, style, resId);
	}
}
