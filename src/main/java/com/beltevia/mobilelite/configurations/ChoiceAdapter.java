/*
 * Draws ChoiceDialog's items as centered bold TextViews and colors the row at the dialog's
 * selectedIndex as highlighted. Each call reads the dialog's list and index directly, so a change
 * shows the next time rows are drawn.
 */
package com.beltevia.mobilelite.configurations;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.storage.StorageManager;

final class ChoiceAdapter extends BaseAdapter {

	final ChoiceDialog dialog;

	ChoiceAdapter(ChoiceDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final int getCount() {
		return dialog.items.size();
	}

	@Override
	public final Object getItem(int position) {
		// Rows are identified only by position, so no item object or id is returned.
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is a TextView; otherwise a new one is built from
		// the dialog's context.
		TextView view = convertView instanceof TextView ? (TextView) convertView
				: new TextView(dialog.getContext());
		
		String item = dialog.items.get(position);

		view.setMinHeight(StorageManager.scaleForDensity(48));
		view.setText(item);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		view.setTypeface(Typeface.DEFAULT_BOLD);
		
		// The color is set in both branches so that a recycled view does not keep the highlight
		// from another row.
		if (dialog.selectedIndex == position) {
			view.setTextColor(view.getResources().getColor(R.color.text_highlighted));
		} else {
			view.setTextColor(view.getResources().getColor(R.color.text_gray));
		}
		
		return view;
	}

}
