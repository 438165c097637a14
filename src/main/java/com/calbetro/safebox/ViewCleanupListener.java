package com.calbetro.safebox;

/**
 * Releases the view activity's lock once the temp file cleanup after a cancelled view has
 * finished.
 */
final class ViewCleanupListener implements TaskDoneListener {

	final ViewFileListener parent;

	ViewCleanupListener(ViewFileListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onDone() {
		parent.activity.locked = false;
	}
}
