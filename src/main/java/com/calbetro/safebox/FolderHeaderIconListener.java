/*
 * Receives the icon choice for the folder being edited. A stock icon id is stored on the folder at
 * once. Choosing to crop skips the lock for the picker and starts the header icon's pick intent
 * with request code 2.
 */
package com.calbetro.safebox;

import com.calbetro.safebox.utils.IconSelectionListener;
import com.calbetro.safebox.utils.Logger;
import com.calbetro.utils.VibrationHelper;

final class FolderHeaderIconListener implements IconSelectionListener {

	FolderHeaderIconListener(SafeboxFolderEditActivity act) {
		activity = act;
	}

	final SafeboxFolderEditActivity activity;

	@Override
	public final void onIconIdSelected(int iconId) {
		VibrationHelper.vibrateShort(activity.getApplicationContext());
		Logger.logIfEnabled("SafeboxIconSelector.onIconSelected() iconId=" + iconId);
		activity.folder.setIconId(iconId);
	}

	@Override
	public final void onCropChosen(boolean asImage) {
		Logger.logIfEnabled("SafeboxIconSelector.onThumbSelection");
		activity.skipLockForPicker();
		activity.startActivityForResult(
				activity.headerIcon.createPickIntent(asImage),
				2);
	}
}
