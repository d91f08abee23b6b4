package com.beltevia.mobilelite.configurations;

import android.view.View;
import android.widget.AdapterView;

/**
 * Passes the row position on. A position equal to the network count means the trailing extra row.
 */
final class Setup3ItemClickListener implements AdapterView.OnItemClickListener {
	
	final Setup3Activity activity;
	
	Setup3ItemClickListener(Setup3Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(final AdapterView<?> arg0, final View arg1,
			final int arg2, final long arg3) {
		Setup3Activity.onNetworkSelected(activity, arg2);
	}

}
