/*
 * Closes the search activity by finishing it when the attached view is clicked.
 */
package com.beltevia.mobilelite.file;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final SearchActivity activity;

    CloseClickListener(SearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
