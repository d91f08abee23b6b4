/*
 * Click handler for a result row's overflow button; it passes that button to the search activity's
 * showMenu, and the button carries the row position as its tag.
 */
package com.beltevia.mobilelite.file;

import android.view.View;
import android.view.View.OnClickListener;

final class MoreMenuClickListener implements OnClickListener {
    final SearchResultAdapter adapter;

    MoreMenuClickListener(SearchResultAdapter resultAdapter) {
        adapter = resultAdapter;
    }

    @Override
    public final void onClick(View v) {
        adapter.activity.showMenu(v);
    }
}
