/*
 * On a long press, resolves the pressed row to a file in the selector's current directory and
 * opens an action menu titled with its name. The chosen action goes to a FileMenuActionListener
 * that keeps that file and the row position.
 */
package com.calbetro.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.calbetro.safebox.R;

import java.io.File;

final class FileItemLongClickListener implements AdapterView.OnItemLongClickListener {

    private final LayoutInflater inflater;

    FileItemLongClickListener(FileSelector owner, LayoutInflater inflater) {
        this.owner = owner;
        this.inflater = inflater;
    }

    final FileSelector owner;

    @Override
    public final boolean onItemLongClick(AdapterView av, View view, final int position, long id) {
        final File file = new File(owner.currentDir, ((FileEntry) owner.entries.get(position)).name);

        // The selector's context must be an Activity, or this cast throws.
        ActionMenu am = new ActionMenu((Activity) owner.context);
        // action 3 renames, action 2 deletes
        am.addItem(owner.context.getResources(), R.string.rename, R.drawable.ic_menu_edit, 3);
        am.addItem(owner.context.getResources(), R.string.delete, R.drawable.ic_menu_trash, 2);
        am.setCallback(new FileMenuActionListener(this, inflater, file, position));
        am.buildDialog(file.getName()).show();

        // Returning true consumes the long press, so the ordinary item click does not also fire.
        return true;
    }
}
