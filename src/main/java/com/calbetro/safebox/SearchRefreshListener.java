/*
 * Takes the index of the chosen dialog option as the new search sort order, stores it in
 * AppSettings and reruns the search with that order.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.safebox.utils.AppSettings;

final class SearchRefreshListener implements DialogInterface.OnClickListener {
    final SafeboxSearchActivity activity;

    SearchRefreshListener(SafeboxSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AppSettings.setSearchSortOrder(which);
        new SearchTask(activity, activity).execute();
    }
}
