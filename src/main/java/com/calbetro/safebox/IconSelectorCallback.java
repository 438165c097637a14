package com.calbetro.safebox;

import com.calbetro.safebox.utils.IconSelectionListener;
import com.calbetro.safebox.utils.Logger;

/**
 * Receives the icon choice from the file edit screen's icon selector.
 */
final class IconSelectorCallback implements IconSelectionListener {
	final SafeboxFileEditActivity activity;

	IconSelectorCallback(SafeboxFileEditActivity p_activity) {
		activity = p_activity;
	}

	@Override
	public final void onIconIdSelected(int p_iconId) {
		Logger.logIfEnabled("SafeboxIconSelector.onIconSelected() iconId=" + p_iconId);
		activity.file.setIconId(p_iconId);
	}

	@Override
	public final void onCropChosen(boolean p_crop) {
		Logger.logIfEnabled("SafeboxIconSelector.onThumbSelection");
		SafeboxFileEditActivity.skipLockForPicker(activity);
		// Request code 2 tells this result apart from the gallery pick, which uses 1.
		activity.startActivityForResult(activity.headerIcon.createPickIntent(p_crop), 2);
	}

}
