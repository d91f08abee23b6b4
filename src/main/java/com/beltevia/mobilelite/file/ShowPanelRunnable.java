package com.beltevia.mobilelite.file;

import android.view.View;

/**
 * Collapses the FAB panel to its add button before making it visible.
 */
final class ShowPanelRunnable implements Runnable {
	final FileExplorerView explorer;

	ShowPanelRunnable(FileExplorerView e) {
		explorer = e;
	}

	@Override
	public final void run() {
		explorer.fabPanel.showAddButton();
		explorer.fabPanel.setVisibility(View.VISIBLE);
	}
}
