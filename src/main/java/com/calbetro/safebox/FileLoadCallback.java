/*
 * Receives a file chosen in a file selector and puts it on the activity of the owning
 * SourceSelectorCallback as a new SafeboxFile in the activity's current folder. If the file
 * reports a size, the activity shows its details; otherwise an error popup is shown.
 */
package com.calbetro.safebox;

import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.SafeboxFile;
import com.calbetro.utils.FileSelectorCallback;
import com.calbetro.utils.PopupDialogs;

import java.io.File;

final class FileLoadCallback implements FileSelectorCallback {

	final SourceSelectorCallback loader;
	
	FileLoadCallback(SourceSelectorCallback loader) {
		this.loader = loader;
	}

	@Override
	public final void onCancelled() {
		// Nothing to do
	}

	@Override
	public final void onFileSelected(File file) {
		Logger.logIfEnabled("file.toString()=" + file.toString());
		// The activity's file is replaced before the check, so it still holds the new SafeboxFile
		// even when the size check fails.
		loader.activity.file = new SafeboxFile(file, loader.activity.folderId);
		if (loader.activity.file.hasSize()) {
			loader.activity.showFileDetails();
		} else {
			PopupDialogs.showError(loader.activity, R.string.cant_read_file_for_load);
		}
	}
}
