package com.beltevia.mobilelite.file;

/**
 * Recomputes the grid columns and refreshes the adapter while in grid mode.
 */
final class RefreshRunnable implements Runnable {

    final FileExplorerView explorer;

    RefreshRunnable(FileExplorerView explorer) {
        this.explorer = explorer;
    }

    @Override
    public final void run() {
        // Skipped in list mode, where there are no columns to recompute.
        if (explorer.gridMode) {
            explorer.updateColumns();
            explorer.adapter.notifyDataSetChanged();
        }
    }

}
