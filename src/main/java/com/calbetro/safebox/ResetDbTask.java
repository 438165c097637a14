/*
 * Wipes the safe's files and database tables on a background thread behind a non-cancelable
 * progress dialog, then notifies the listener on the UI thread. The listener may be null, in which
 * case the task simply finishes.
 */
package com.calbetro.safebox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.SafeboxDatabase;

public final class ResetDbTask extends AsyncTask<Object, String, Integer> {
	private ProgressDialog progressDialog;
	private Context context;
	private ResetCompleteListener listener = null;
	
    public ResetDbTask(Context ctx, ResetCompleteListener listener) {
    	super();
        this.context = ctx;
    	this.listener = listener;
        this.progressDialog = new ProgressDialog(this.context); 
        this.progressDialog.setCancelable(false);
    }

    //this is our AsyncTask's worker thread. Do your heavy lifting here.
    @Override
	protected Integer doInBackground(final Object... args) {
        Logger.logIfEnabled("ResetDBAsyncTask().doInBackground()");
        // Publishing first makes the dialog appear before the wipe, because onProgressUpdate is
        // the only place the dialog is shown.
        publishProgress(context.getString(R.string.resetdb_in_progress));
        SafeboxDatabase.clearFiles();
    	SafeboxDatabase.truncate();

    	return 0;
    }

    //runs on the UI thread after publishProgress() is called
    @Override
    protected void onProgressUpdate(String... msgs) {
        String message = msgs[0];
        if(!progressDialog.isShowing()) progressDialog.show(); 
        progressDialog.setMessage(message);
    }

    //runs on the UI thread after doInBackground() is complete
    @Override
	protected void onPostExecute(Integer result) {
        // The result is always 0 and is only logged.
        progressDialog.dismiss();
        Logger.logIfEnabled("ResetDBAsyncTask().onPostExecute() result="+result);
        if(listener!=null) listener.onComplete();
    }
 }
