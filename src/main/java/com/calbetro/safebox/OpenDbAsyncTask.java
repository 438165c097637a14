package com.calbetro.safebox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.SafeboxDatabase;

/**
 * Opens and migrates the database off the UI thread behind a non-cancelable progress dialog, then
 * tells the callback on the UI thread.
 */
public final class OpenDbAsyncTask extends AsyncTask {
    private Context context;
    private ProgressDialog progressDialog;
    private OpenDbCallback listener = null;

    public OpenDbAsyncTask(Context paramContext, OpenDbCallback paramOpenDbCallback) {
        context = paramContext;
        listener = paramOpenDbCallback;
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
    }

    @Override
    protected final Object doInBackground(Object[] paramArrayOfObject) {
        Integer.valueOf(4);
        Logger.logIfEnabled("OpenDBAsyncTask().doInBackground()");
        // The dialog only appears once this first progress update reaches the UI thread.
        publishProgress(new String[]{context.getString(R.string.opendb_in_progress)});
        SafeboxDatabase.openAndMigrate();
        // Always 0. The result is only logged.
        return 0;
    }

    @Override
    protected final void onPostExecute(Object paramObject) {
        Integer localInteger = (Integer) paramObject;
        progressDialog.dismiss();
        String message = "OpenDBAsyncTask().onPostExecute() result=" + localInteger;
        Integer.valueOf(4);
        Logger.logIfEnabled(message);
        // The callback is optional, and null skips it.
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    protected final void onProgressUpdate(Object[] paramArrayOfObject) {
        String[] arrayOfString = (String[]) paramArrayOfObject;
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // Only the first string of the progress values is shown.
        progressDialog.setMessage(arrayOfString[0]);
    }
}
