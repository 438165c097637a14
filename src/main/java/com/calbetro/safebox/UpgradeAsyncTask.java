package com.calbetro.safebox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.SafeboxDBUpgrader;
import com.calbetro.utils.IconToast;

/**
 * Runs the database upgrade in the background behind a non-cancelable dialog. On success it opens
 * the folders list, and on failure it shows an error toast.
 */
final class UpgradeAsyncTask extends AsyncTask {
    final SafeboxActivity activity;
    private Context context;
    private ProgressDialog progressDialog;

    public UpgradeAsyncTask(SafeboxActivity paramSafeboxActivity,
                            Context paramContext) {
        activity = paramSafeboxActivity;

        context = paramContext;
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
    }

    @Override
    protected final Object doInBackground(Object[] paramArrayOfObject) {
        // Published first, so the dialog is visible during the whole upgrade.
        publishProgress(new String[]{activity.getResources().getString(R.string.upgrade_in_progress)});
        Integer.valueOf(4);
        Logger.logIfEnabled("UpgradeAsyncTask().doInBackground()");
        // 9 marks a failed upgrade
        if (SafeboxDBUpgrader.run()) {
            return 0;
        }
        return 9;
    }

    @Override
    protected final void onPostExecute(Object paramObject) {
        Integer localInteger = (Integer) paramObject;
        progressDialog.dismiss();
        String message = "UpgradeAsyncTask().onPostExecute() result=" + localInteger;
        Integer.valueOf(4);
        Logger.logIfEnabled(message);
        // Unboxes the result and must match the 9 returned above. Any other value counts as
        // success.
        if (localInteger == 9) {
            IconToast.showErrorLong(context, R.string.upgrade_unsuccessful_message);
        } else {
            // The current activity is not finished, so Back returns to it.
            activity.startActivity(new Intent(context, SafeboxFoldersListActivity.class));
        }
    }

    @Override
    protected final void onProgressUpdate(Object[] paramArrayOfObject) {
        String[] arrayOfString = (String[]) paramArrayOfObject;
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        progressDialog.setMessage(arrayOfString[0]);
    }
}
