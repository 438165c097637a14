/*
 * Deletes a folder, card or file off the UI thread behind a non-cancelable progress dialog. It
 * then refreshes the clipboard panel and redraws the current folder's list. mode picks the kind (1
 * folder, 2 card, 3 file), and targetId is that entry's id.
 */
package com.calbetro.safebox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.calbetro.safebox.utils.Card;
import com.calbetro.safebox.utils.SafeboxFile;
import com.calbetro.safebox.utils.SafeboxFolder;

final class DeleteItemsTask extends AsyncTask<Object, String, Integer> {
	private ProgressDialog progressDialog;
	private int mode;
	private int targetId;
	private Context context;
	final SafeboxFoldersListActivity activity;
	
    public DeleteItemsTask(final SafeboxFoldersListActivity activity, Context ctx, int mode, int targetId) {
    	super();
    	this.activity = activity;
        this.context = ctx;
        this.progressDialog = new ProgressDialog(this.context); 
        this.progressDialog.setCancelable(false);
        this.mode = mode;
        this.targetId = targetId;
    }

    //this is our AsyncTask's worker thread. Do your heavy lifting here.
    @Override
	protected Integer doInBackground(final Object... args) {
        // The progress dialog is shown only from onProgressUpdate, so this call is what makes it
        // appear before the deletion starts.
        publishProgress(activity.getResources().getString(R.string.delete_in_progress));

        // Any other mode deletes nothing, yet the panel and list are still refreshed afterwards.
        if(mode == 3) {
    		SafeboxFile.deleteFile(targetId);
    	}
        if(mode == 2) {
    		Card.deleteCard(targetId);
    	}
        if(mode == 1) {
    		SafeboxFolder.deleteFolder(targetId);
    	}
        
        return 0;
    }

    @Override
    protected void onPreExecute() {  
        super.onPreExecute();
    }  

    //runs on the UI thread after publishProgress() is called
    @Override
    protected void onProgressUpdate(String... msgs) {
        super.onProgressUpdate(msgs);
        String message = msgs[0];
        if(!progressDialog.isShowing()) progressDialog.show(); 
        progressDialog.setMessage(message);
    }

    //runs on the UI thread after doInBackground() is complete
    @Override
	protected void onPostExecute(Integer result) {
        super.onPostExecute(result); 

        progressDialog.dismiss();
        // Both refreshes run after the delete has finished, so the panel and list no longer show
        // the removed entry.
        activity.clipboardPanel.refresh();
        activity.showFoldersList(activity.currentFolder.getFolderId());
    }
 }
