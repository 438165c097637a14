package com.calbetro.safebox.utils;

import android.content.SearchRecentSuggestionsProvider;

public class SafeboxSuggestionProvider extends SearchRecentSuggestionsProvider {
    public SafeboxSuggestionProvider() {
        // The authority must match the one given to SearchRecentSuggestions.
        // DATABASE_MODE_QUERIES records queries only.
        setupSuggestions("com.calbetro.safebox.utils.SafeboxSuggestionProvider", DATABASE_MODE_QUERIES);
    }
}
