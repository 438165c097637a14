/*
 * Applies a rename from the rename dialog. The file moves to the typed name inside the selector's
 * current directory, and on success the row at the captured position is replaced.
 */
package com.calbetro.utils;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import java.io.File;

final class RenameOkListener implements View.OnClickListener {

    RenameOkListener(FileMenuActionListener owner, AlertDialog dialog, File file, TextView filename, int position) {
        this.owner = owner;
        this.dialog = dialog;
        this.file = file;
        this.filename = filename;
        this.position = position;
    }

    final FileMenuActionListener owner;

    private final AlertDialog    dialog;

    private final int            position;

    private final File           file;

    private final TextView       filename;

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // The dialog closes first, so a failed rename shows only a fixed error toast and leaves
        // the row as it was.
        if (file.renameTo(new File(owner.owner.owner.currentDir, filename.getText().toString()))) {
            // The new entry starts unchecked and keeps the old row's place without re-sorting, so
            // renaming "a.txt" to "z.txt" leaves it where "a.txt" was.
            owner.owner.owner.entries.set(position, new FileEntry(owner.owner.owner, filename.getText().toString()));
            owner.owner.owner.adapter.notifyDataSetChanged();
        } else IconToast.showErrorMessage(owner.owner.owner.context, "Не удалось переименовать файл");
    }
}
