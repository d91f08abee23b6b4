/*
 * Runs a search when the keyboard's search action fires on the search input. It hides the soft
 * keyboard first and then starts the search through the activity.
 */
package com.beltevia.mobilelite.file;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final SearchActivity activity;

    SearchEditorActionListener(SearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId,
            KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.activity.searchInput
                    .getWindowToken(), 0);
            SearchActivity.startSearch(this.activity);
            handled = true;
        }
        // Returning false for any other action leaves that action to the editor's default
        // handling.
        return handled;
    }
}
