/*
 * Item-click listener that passes the tapped row's position, unchanged, to
 * Setup3Activity.onNetworkSelected together with the activity it holds.
 */
package com.beltevia.mobilelite.configurations;

import android.view.View;
import android.widget.AdapterView;

final class Setup3ItemClickListener implements AdapterView.OnItemClickListener {
	
	final Setup3Activity activity;
	
	Setup3ItemClickListener(Setup3Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		Setup3Activity.onNetworkSelected(activity, position);
	}

}
