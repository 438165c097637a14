/*
 * Receives the folder chosen for a backup. A cancelled choice closes the activity. A chosen folder
 * opens a dialog asking for the file name, and that dialog's Cancel, OK and cancel handlers are
 * separate listener classes that reach the activity through this object's activity field.
 */
package com.calbetro.safebox;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.utils.FileSelectorCallback;
import com.calbetro.utils.VibrationHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

final class BackupFileChooserListener implements FileSelectorCallback {
    final SafeboxBackupActivity activity;

    BackupFileChooserListener(SafeboxBackupActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onCancelled() {
        VibrationHelper.vibrateShort(activity.getApplicationContext());
        activity.finish();
    }


    @Override
    public final void onFileSelected(File file) {
        VibrationHelper.vibrateShort(activity.getApplicationContext());
        View view = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.input_filename, null);
        ((TextView)view.findViewById(R.id.path)).setText(file.getPath());
        // The suggested name is "Safebox", then the current date as yyyyMMdd, "-DBv", the schema
        // version and ".sbb". The user can edit it before pressing OK.
        String s = "Safebox" + (new SimpleDateFormat("yyyyMMdd")).format(new Date()) + "-DBv" + SafeboxDatabase.getSchemaVersion() + ".sbb";
        ((EditText)view.findViewById(R.id.filename)).setText(s);
        AlertDialog alertdialog = (new android.app.AlertDialog.Builder(activity)).create();
        alertdialog.setTitle(R.string.backup_filename);
        alertdialog.setView(view);
        ((Button)view.findViewById(R.id.cancel_button)).setOnClickListener(new BackupCancelClickListener(this, alertdialog));
        ((Button)view.findViewById(R.id.ok_button)).setOnClickListener(new BackupOkClickListener(this, alertdialog, file, view));
        // Cancelling the dialog without a button, such as with the back key, also finishes the
        // activity, just as Cancel does.
        alertdialog.setOnCancelListener(new BackupFilenameCancelListener(this));
        alertdialog.show();
    }
}
