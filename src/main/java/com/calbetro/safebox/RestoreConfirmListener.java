/*
 * Handles Yes to the restore question and picks a restore path from the file's extension.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.safebox.utils.RestoreTask;
import com.calbetro.safebox.utils.SafeboxFile;
import com.calbetro.utils.VibrationHelper;

import java.io.File;

final class RestoreConfirmListener implements android.content.DialogInterface.OnClickListener {
    final RestoreFileChooserListener owner;
    private final File file;

    RestoreConfirmListener(RestoreFileChooserListener chooserListener, File file) {
        owner = chooserListener;
        this.file = file;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        VibrationHelper.vibrateShort(owner.activity);
        dialog.dismiss();
        // A file whose extension is "xml" goes to the activity's own restoreBackup. Any other file
        // runs RestoreTask, which reports through RestoreResultListener.
        if (SafeboxFile.getFileExtension(file.toString()).equals("xml")) {
            owner.activity.restoreBackup(file);
        } else {
            (new RestoreTask(owner.activity, file, new RestoreResultListener(this))).execute(new Void[0]);
        }
    }
}
