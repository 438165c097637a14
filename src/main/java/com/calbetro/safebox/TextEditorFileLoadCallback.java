/*
 * Loads a chosen file into the text editor's field. A file over the size limit gets a warning, any
 * other file is read whole and replaces the text, and any read failure shows an error popup.
 */
package com.calbetro.safebox;

import java.io.File;
import java.io.FileInputStream;

import com.calbetro.safebox.utils.Logger;
import com.calbetro.utils.FileSelectorCallback;
import com.calbetro.utils.PopupDialogs;

final class TextEditorFileLoadCallback implements FileSelectorCallback {
	final SafeboxTexteditorActivity activity;
	
	TextEditorFileLoadCallback(SafeboxTexteditorActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancelled() {
        // do nothing
    }
	
	@Override
	public final void onFileSelected(File file) {
		Logger.logIfEnabled("file.toString()=" + file.toString());
		
		// 204800 = 200 × 1024 bytes. Larger files are refused before any read.
		if (file.length() > 204800L) { // file is bigger than 200kb - too big for this app
			PopupDialogs.showWarning(activity, R.string.file_size_too_large);
			return;
		}
		
		// read and display
		try {
			// The stream is declared outside the inner try so that the finally block can close it
			// even when reading or setText throws.
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				// The size limit above keeps this int cast in range. The bytes are decoded with
				// the platform default charset.
				byte[] fileBuffer = new byte[(int) file.length()];
				in.read(fileBuffer);
				activity.editText.setText(new String(fileBuffer));
			} finally {
				if (in != null) {
					in.close();
				}
			}
		} catch (Exception e) {
			PopupDialogs.showError(activity, R.string.cant_read_file_for_load);
			e.printStackTrace();
		}
    }
}
