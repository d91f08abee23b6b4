package com.beltevia.mobilelite.file;

import android.view.View;

/**
 * Calls reset on the FAB panel before making it visible.
 */
final class ShowPanelRunnable implements Runnable {
	final FileExplorerView explorer;

	ShowPanelRunnable(FileExplorerView e) {
		explorer = e;
	}

	@Override
	public final void run() {
		explorer.fabPanel.reset();
		explorer.fabPanel.setVisibility(View.VISIBLE);
	}
}
