package com.calbetro.safebox;

import android.widget.ArrayAdapter;

import com.calbetro.safebox.utils.ActionMessage;
import com.calbetro.safebox.utils.ClipboardCallback;

import java.util.Collections;

final class SearchResultsCallback implements ClipboardCallback {
    final SafeboxSearchActivity activity;

    SearchResultsCallback(SafeboxSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPaste(ActionMessage message) {
    }

    @Override
    public final void onCancel() {
        // Cancelling the clipboard action puts back the result that context action 1 held out of
        // these results, if it held one out, and re-sorts.
        if (activity.selectedResult != null) activity.results.add(activity.selectedResult);
        activity.selectedResult = null;
        Collections.sort(activity.results, activity.resultAdapter.comparator);
        ((ArrayAdapter<?>) activity.getListAdapter()).notifyDataSetChanged();
    }
}
