/*
 * Receives the backup file chosen for restore. A cancelled choice or a null file closes the
 * activity. Otherwise a yes/no dialog naming the file asks for confirmation, and the restore
 * confirm, decline and cancel listeners handle its three outcomes.
 */
package com.calbetro.safebox;

import com.calbetro.utils.FileSelectorCallback;
import com.calbetro.utils.VibrationHelper;

import java.io.File;

final class RestoreFileChooserListener implements FileSelectorCallback {
    final SafeboxBackupActivity activity;

    RestoreFileChooserListener(SafeboxBackupActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onCancelled() {
        VibrationHelper.vibrateShort(activity);
        activity.finish();
    }


    @Override
    public final void onFileSelected(File file) {
        VibrationHelper.vibrateShort(activity);
        // A null file is treated like a cancelled choice, so the confirmation dialog is only shown
        // for an actual file.
        if (file == null) {
            activity.finish();
        } else {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
            builder.setIcon(R.drawable.ic_dialog_question);
            builder.setTitle(R.string.confirmation);
            // The question text is followed by a space, the file name and "?", so for backup.sbb
            // it ends with " backup.sbb?".
            builder.setMessage((new StringBuilder(String.valueOf(activity.getString(R.string.are_you_sure_to_restore)))).append(' ').append(file.getName()).append('?').toString());
            builder.setPositiveButton(R.string.yes, new RestoreConfirmListener(this, file));
            builder.setNegativeButton(R.string.no, new RestoreDeclineListener(this));
            builder.setOnCancelListener(new RestoreCancelListener(this));
            builder.show();
        }
    }
}
