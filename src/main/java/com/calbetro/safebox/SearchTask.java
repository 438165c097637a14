/*
 * Runs the search on a background thread while a non-cancellable progress dialog shows the query.
 * It then refreshes the result list and the clipboard panel on the UI thread.
 */
package com.calbetro.safebox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;

final class SearchTask extends AsyncTask {
    final SafeboxSearchActivity activity;
    private Context context;
    private ProgressDialog progressDialog;

    public SearchTask(SafeboxSearchActivity activity, Context context) {
        super();
        this.activity = activity;
        this.context = context;
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setCancelable(false);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Publishing from the background thread is what first shows the dialog, because
        // onProgressUpdate runs on the UI thread and shows the dialog if it is hidden.
        this.publishProgress(new String[]{activity.getString(R.string.searching).concat(" '").concat(activity.searchQuery).concat("'...")});
        SafeboxSearchActivity.doSearch(activity);
        // The returned 0 becomes the Integer that onPostExecute receives.
        return 0;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected final void onProgressUpdate(Object[] objects) {
        String[] progress = (String[]) objects;
        super.onProgressUpdate(progress);
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
        this.progressDialog.setMessage(progress[0]);
    }


    @Override
    protected final void onPostExecute(Object o) {
        // The adapter is told about the new results only after doSearch has finished, and the
        // dialog is dismissed last.
        super.onPostExecute((Integer) o);
        ((ArrayAdapter<?>) activity.getListAdapter()).notifyDataSetChanged();
        activity.clipboardPanel.refreshIfPresent();
        progressDialog.dismiss();
    }
}
