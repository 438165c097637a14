/*
 * Opens and migrates the database off the UI thread while a non-cancellable progress dialog is
 * shown. The background step publishes one message, which shows the dialog and sets its text. When
 * the work ends, the dialog is closed and the optional callback is told.
 */
package com.calbetro.safebox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.SafeboxDatabase;

public final class OpenDbAsyncTask extends AsyncTask {
    private Context context;
    private ProgressDialog progressDialog;
    private OpenDbCallback listener = null;

    public OpenDbAsyncTask(Context context, OpenDbCallback listener) {
        this.context = context;
        this.listener = listener;
        // The dialog is only created here; onProgressUpdate shows it on the first message.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        Logger.logIfEnabled("OpenDBAsyncTask().doInBackground()");
        // The message is read on the worker thread, but onProgressUpdate runs on the UI thread,
        // where showing the dialog is allowed.
        publishProgress(new String[]{context.getString(R.string.opendb_in_progress)});
        SafeboxDatabase.openAndMigrate();
        // The result is always 0; only the callback afterwards matters to callers.
        return 0;
    }

    @Override
    protected final void onPostExecute(Object result) {
        progressDialog.dismiss();
        Logger.logIfEnabled("OpenDBAsyncTask().onPostExecute() result=" + result);
        // A null listener is allowed; the task then just closes the dialog.
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        String[] messages = (String[]) values;
        // The isShowing check keeps later messages from calling show again on a dialog already on
        // screen.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        progressDialog.setMessage(messages[0]);
    }
}
