/*
 * Carries out the action picked from a file's long-press menu. It uses the file and row position
 * captured when the menu opened, and reaches the selector through the owner chain. Action 2
 * deletes the file and action 3 opens a rename dialog whose buttons go to RenameOkListener and
 * RenameCancelListener; other ids are ignored.
 */
package com.calbetro.utils;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calbetro.safebox.R;

import java.io.File;

final class FileMenuActionListener implements ActionMenuCallback {

    private final LayoutInflater inflater;

    private final int            position;

    private final File           file;

    FileMenuActionListener(FileItemLongClickListener owner, LayoutInflater inflater, File file, int position) {
        this.owner = owner;
        this.inflater = inflater;
        this.file = file;
        this.position = position;
    }

    final FileItemLongClickListener owner;

    @Override
    public final void onAction(int action) {
        switch (action) {

        case 2: // delete
            // The row at the captured position is removed and the list refreshed only when the
            // delete succeeds; otherwise an error toast appears and the list is unchanged.
            if (file.delete()) {
                // File.delete also returns false for a non-empty directory. position was captured
                // when the menu opened, so this relies on entries being unchanged since then.
                owner.owner.entries.remove(position);
                owner.owner.adapter.notifyDataSetChanged();
            } else IconToast.showError(owner.owner.context, R.string.unknown_error);
            break;

        case 3: // rename
            View inputView = inflater.inflate(R.layout.fileselector_rename, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(owner.owner.context);
            builder.setTitle(owner.owner.context.getResources().getString(R.string.rename));
            builder.setView(inputView);
            AlertDialog dialog = builder.create();
            // The field starts with the current name, and RenameOkListener reads this same view
            // when OK is pressed.
            final TextView filename = (TextView) inputView.findViewById(R.id.filename);
            filename.setText(file.getName());
            Button cancelButton = (Button) inputView.findViewById(R.id.cancel_button);
            cancelButton.setOnClickListener(new RenameCancelListener(this, dialog));
            Button okButton = (Button) inputView.findViewById(R.id.ok_button);
            okButton.setOnClickListener(new RenameOkListener(this, dialog, file, filename, position));
            dialog.show();
            break;
        }
    }

}
