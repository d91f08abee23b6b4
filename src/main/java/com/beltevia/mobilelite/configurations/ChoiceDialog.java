/*
 * A dialog with a single-choice list. setItems copies strings into the dialog, ChoiceAdapter draws
 * them, and tapping a row dismisses the dialog and reports the position to the listener. A tap on
 * the dialog_content view closes the dialog with no selection.
 */
package com.beltevia.mobilelite.configurations;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;

public final class ChoiceDialog extends Dialog {

	/**
	 * The position drawn in the highlight color; callers set it before the list is shown.
	 */
	public int selectedIndex;

	ChoiceListener listener;

	List<String> items = new ArrayList<String>();

	private ListView listView;

	private ChoiceAdapter adapter;

	public ChoiceDialog(Context context) {
		super(context, R.style.DialogTheme);

		setContentView(R.layout.dlg_sub_settings);
		listView = (ListView) findViewById(R.id.listView);

		findViewById(R.id.dialog_content).
				setOnClickListener(new ChoiceDismissListener(this));

		adapter = new ChoiceAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ChoiceItemClickListener(this));
	}

	public final void setWidth(int width) {
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The width is passed through scaleForDensity before it is applied.
		params.width = StorageManager.scaleForDensity(width);
		listView.setLayoutParams(params);
	}

	public final void setListener(ChoiceListener listener) {
		this.listener = listener;
	}

	public final void setItems(List<String> items) {
		// The strings are copied into the dialog's own list, so later changes to the caller's list
		// do not reach the adapter.
		this.items.clear();
		this.items.addAll(items);
	}

}
