/*
 * Receives choices from the icon selector on the file-edit screen. A selected icon id is stored on
 * the edited file, and a crop choice starts the header icon's pick intent with request code 2,
 * after skipLockForPicker has been called.
 */
package com.calbetro.safebox;

import com.calbetro.safebox.utils.IconSelectionListener;
import com.calbetro.safebox.utils.Logger;

final class IconSelectorCallback implements IconSelectionListener {
	final SafeboxFileEditActivity activity;

	IconSelectorCallback(SafeboxFileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onIconIdSelected(int iconId) {
		Logger.logIfEnabled("SafeboxIconSelector.onIconSelected() iconId=" + iconId);
		activity.file.setIconId(iconId);
	}

	@Override
	public final void onCropChosen(boolean isCrop) {
		Logger.logIfEnabled("SafeboxIconSelector.onThumbSelection");
		SafeboxFileEditActivity.skipLockForPicker(activity);
		// Request code 2 keeps this result apart from the gallery pick, which uses code 1 on the
		// same activity.
		activity.startActivityForResult(activity.headerIcon.createPickIntent(isCrop), 2);
	}

}
