package com.beltevia.mobilelite.file;

import com.beltevia.mobilelite.view.FABPanelListener;

/**
 * Routes the FAB panel's play, add files and add folder events to the matching explorer methods.
 */
final class FileExplorerCallbacks implements FABPanelListener {
	final FileExplorerView explorer;

	FileExplorerCallbacks(FileExplorerView e) {
		explorer = e;
	}

	@Override
	public final void onPlay() {
		explorer.startSlideshow();
	}

	@Override
	public final void onAddFiles() {
		explorer.importFiles();
	}

    @Override
    public final void onAddFolder() {
        explorer.showCreateFolderDialog();
    }
}
