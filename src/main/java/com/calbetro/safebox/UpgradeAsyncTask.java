/*
 * Runs the database upgrade on a background thread behind a non-cancellable progress dialog. The
 * worker posts one message, which shows the dialog and sets its text, then returns 0 or 9 by the
 * upgrade result. On the UI thread the dialog is closed, and the result picks either an error
 * toast or a start of the folders list screen.
 */
package com.calbetro.safebox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.SafeboxDBUpgrader;
import com.calbetro.utils.IconToast;

final class UpgradeAsyncTask extends AsyncTask {
    final SafeboxActivity activity;
    private Context context;
    private ProgressDialog progressDialog;

    public UpgradeAsyncTask(SafeboxActivity activity,
                            Context context) {
        this.activity = activity;

        this.context = context;
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The text is fetched before the upgrade so the dialog is already on screen while the slow
        // work runs.
        publishProgress(new String[]{activity.getResources().getString(R.string.upgrade_in_progress)});
        Logger.logIfEnabled("UpgradeAsyncTask().doInBackground()");
        // 9 marks a failed upgrade
        if (SafeboxDBUpgrader.run()) {
            return 0;
        }
        return 9;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The cast is safe because doInBackground only returns the Integer 0 or 9.
        Integer resultCode = (Integer) result;
        progressDialog.dismiss();
        Logger.logIfEnabled("UpgradeAsyncTask().onPostExecute() result=" + resultCode);
        // Unboxing compares by value, so 9 always picks the error branch; 0 goes to the folder
        // list.
        if (resultCode == 9) {
            IconToast.showErrorLong(context, R.string.upgrade_unsuccessful_message);
        } else {
            // Only the list screen is started; the calling activity stays open beneath it.
            activity.startActivity(new Intent(context, SafeboxFoldersListActivity.class));
        }
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        String[] messages = (String[]) values;
        // The dialog is shown only on the first message, so repeated updates just swap the text.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        progressDialog.setMessage(messages[0]);
    }
}
