/*
 * Provides recent search suggestions: the constructor registers AUTHORITY with query-only mode,
 * which doSearch also passes when saving queries.
 */
package com.calterix;

import android.content.SearchRecentSuggestionsProvider;

public class MySuggestionProvider extends SearchRecentSuggestionsProvider
{
    public final static String AUTHORITY = "com.greenschool.MySuggestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public MySuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }

}
