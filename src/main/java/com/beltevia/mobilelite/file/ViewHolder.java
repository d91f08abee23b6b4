/*
 * Caches one search-result row's child views and its current position; SearchResultAdapter.getView
 * fills and rebinds it, so reused rows skip repeated findViewById calls.
 */
package com.beltevia.mobilelite.file;

import android.widget.ImageView;
import android.widget.TextView;

import com.beltevia.mobilelite.photo.RecyclingImageView;

final class ViewHolder {
    final SearchResultAdapter adapter;
    TextView               titleView, subtitleView;
    ImageView              actionView;
    RecyclingImageView    thumbnail;
    int                    position;

    ViewHolder(SearchResultAdapter resultAdapter) {
        adapter = resultAdapter;
    }
}
