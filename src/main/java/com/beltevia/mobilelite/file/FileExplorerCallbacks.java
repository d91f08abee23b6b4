package com.beltevia.mobilelite.file;

import com.beltevia.mobilelite.view.FABPanelListener;

/**
 * Routes the FAB panel's open, close and toggle events to the matching explorer methods.
 */
final class FileExplorerCallbacks implements FABPanelListener {
	final FileExplorerView explorer;

	FileExplorerCallbacks(FileExplorerView e) {
		explorer = e;
	}

	@Override
	public final void onOpen() {
		explorer.openFab();
	}

	@Override
	public final void onClose() {
		explorer.closeFab();
	}

    @Override
    public final void onToggle() {
        explorer.toggleFab();
    }
}
