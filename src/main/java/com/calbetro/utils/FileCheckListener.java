/*
 * Copies a check box's state into its FileEntry, so the choice lives in the data and survives when
 * the list recycles the row's view.
 */
package com.calbetro.utils;

import android.widget.CompoundButton;

final class FileCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final FileEntry entry;

    FileCheckListener(FileListAdapter owner, FileEntry entry) {
        this.owner = owner;
        this.entry = entry;
    }

    final FileListAdapter owner;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.entry.checked = isChecked;
    }
}
