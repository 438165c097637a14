/*
 * Handles OK in directory mode. It closes the dialog and, when no start directory was given, saves
 * the current canonical directory as the next default. It then returns that directory to the
 * callback.
 */
package com.calbetro.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

final class FileSelectorOkListener implements View.OnClickListener {

    FileSelectorOkListener(FileSelector owner) {
        this.owner = owner;
    }

    final FileSelector owner;

    @Override
    public final void onClick(View v) {
        owner.dialog.dismiss();
        if (!owner.rememberRoot) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(owner.context);
            prefs.edit().putString("fileselector_root_folder", owner.currentDir.toString()).commit();
        }
        owner.callback.onFileSelected(owner.currentDir);
    }
}
