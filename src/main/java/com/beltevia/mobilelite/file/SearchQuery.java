package com.beltevia.mobilelite.file;

/**
 * Holds one search request's text and kind (scope) for the activity.
 */
final class SearchQuery {
    public String query;
    public int kind;
    final SearchActivity activity;

    SearchQuery(SearchActivity searchActivity) {
        this.activity = searchActivity;
    }
}
