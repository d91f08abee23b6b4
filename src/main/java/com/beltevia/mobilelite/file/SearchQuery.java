package com.beltevia.mobilelite.file;

/**
 * Holds one search request's text and type for the activity.
 */
final class SearchQuery {
    public String query;
    public int type;
    final SearchActivity activity;

    SearchQuery(SearchActivity paramSearchActivity) {
        this.activity = paramSearchActivity;
    }
}
