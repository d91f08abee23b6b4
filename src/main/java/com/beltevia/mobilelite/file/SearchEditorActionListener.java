package com.beltevia.mobilelite.file;

import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Runs the search from the keyboard's search action and hides the keyboard.
 */
final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final SearchActivity activity;

    SearchEditorActionListener(SearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId,
            KeyEvent event) {
        // Other actions return false and keep their default handling.
        boolean bool = false;
        // 3 is the IME search action
        if (actionId == 3) {
            ((InputMethodManager) activity.getSystemService("input_method")).hideSoftInputFromWindow(this.activity.searchInput
                    .getWindowToken(), 0);
            // The keyboard is hidden before the search starts.
            SearchActivity.startSearch(this.activity);
            // Consumes the search action.
            bool = true;
        }
        return bool;
    }
}
