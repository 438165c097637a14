/*
 * Handles OK in the backup file-name dialog. It joins the chosen folder with the typed name. A new
 * file starts a BackupTask at once; an existing one raises an overwrite question whose answers are
 * handled by the overwrite listeners.
 */
package com.calbetro.safebox;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.calbetro.safebox.utils.BackupTask;
import com.calbetro.utils.VibrationHelper;

import java.io.File;

final class BackupOkClickListener implements android.view.View.OnClickListener {
    final BackupFileChooserListener owner;
    private final AlertDialog dialog;
    private final File file;
    private final View view;

    BackupOkClickListener(BackupFileChooserListener chooserListener, AlertDialog dialog, File file, View view) {
        owner = chooserListener;
        this.dialog = dialog;
        this.file = file;
        this.view = view;
    }


    @Override
    public final void onClick(View v) {
        VibrationHelper.vibrateShort(owner.activity.getApplicationContext());
        dialog.dismiss();
        // The name is read from the EditText when the button is clicked, so any edit to the
        // suggested default is used. The folder is the one chosen earlier.
        File backupFile = new File(file, ((EditText)view.findViewById(R.id.filename)).getText().toString());
        // A new file goes straight to BackupTask with its flag false, while the
        // confirmed-overwrite path passes true.
        if (backupFile.exists()) {
            (new android.app.AlertDialog.Builder(owner.activity)).setTitle(R.string.file_exists).setIcon(R.drawable.ic_dialog_question).setMessage(R.string.backup_overwrite_question).setPositiveButton(R.string.yes, new OverwriteConfirmListener(this, backupFile)).setNegativeButton(R.string.no, new OverwriteDeclineListener(this)).setOnCancelListener(new OverwriteCancelListener(this)).show();
        } else {
            (new BackupTask(owner.activity, backupFile, false, new BackupResultCallback(this))).execute(new Void[0]);
        }
    }
}
