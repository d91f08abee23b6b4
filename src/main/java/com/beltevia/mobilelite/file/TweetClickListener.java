/*
 * Click handler for the share dialog's tweet button: it dismisses the dialog first, then reports
 * ShareType.TWEET to the listener if one is set.
 */
package com.beltevia.mobilelite.file;

import android.view.View;
import android.view.View.OnClickListener;

final class TweetClickListener implements OnClickListener {
    final ShareDialog dialog;

	TweetClickListener(ShareDialog d) {
		dialog = d;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		if (dialog.listener != null)
			dialog.listener.onShareTypeSelected(ShareType.TWEET);
	}
}
