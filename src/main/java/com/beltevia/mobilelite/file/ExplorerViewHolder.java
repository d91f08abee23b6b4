package com.beltevia.mobilelite.file;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevia.mobilelite.photo.RecyclingImageView;
import com.beltevia.mobilelite.storage.IntPair;

/**
 * Cached child views of a row, stored as its tag so getView does not repeat findViewById on every
 * bind.
 */
final class ExplorerViewHolder {

    final FileExplorerView explorer;

    /**
     * Reset from FileExplorerView.itemAt on every bind.
     */
    IntPair entry;

    // Used by all views
    TextView titleView;
    RecyclingImageView thumbnail;
    ImageView actionIcon;
    // Info panel is used by grid cells only
    View infoPanel;
    TextView subtitleView;
    // Used by grid cells only
    View infoPanel2;
    ImageView actionIcon2;

    ExplorerViewHolder(FileExplorerView explorer) {
        this.explorer = explorer;
    }
}
