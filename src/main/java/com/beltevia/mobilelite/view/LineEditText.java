/*
 * A labelled text field whose title turns blue while the inner EditText has focus and gray
 * otherwise; LineEditTextFocusListener handles the focus changes. The title and field views are
 * looked up in onFinishInflate.
 */
package com.beltevia.mobilelite.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevia.mobilelite.R;

public class LineEditText extends LinearLayout {

	public EditText editText;
	View.OnFocusChangeListener focusListener;
	public TextView titleView;

	public LineEditText(Context c) {
		super(c);
	}

	public LineEditText(Context c, AttributeSet attrs) {
		super(c, attrs);
	}

	@SuppressLint("NewApi")
	public LineEditText(Context c, AttributeSet attrs, int style) {
		super(c, attrs, style);
	}

	@SuppressLint("NewApi")
	public LineEditText(Context c, AttributeSet attrs, int style, int resId) {
		super(c, attrs, style, resId);
	}

	final void updateTitleColor(boolean editing) {
		if (editing) {
			this.titleView.setTextColor(this.getResources().getColor(
					R.color.core_blue1));
		} else {
			this.titleView.setTextColor(this.getResources().getColor(
					R.color.core_gray2));
		}
	}

	public final String getText() {
		return this.editText.getText().toString();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.titleView = (TextView) this.findViewById(R.id.edit_title);
		this.editText = (EditText) this.findViewById(R.id.edit_text);
		// Sets the title colour for the current focus, so it is right before any focus change
		// happens.
		this.updateTitleColor(this.editText.isFocused());
		this.editText
				.setOnFocusChangeListener(new LineEditTextFocusListener(this));
	}

	/**
	 * Stores the listener instead of passing it to the superclass, so this layout itself registers
	 * no focus listener.
	 */
	@Override
	public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
		this.focusListener = l;
	}
}
