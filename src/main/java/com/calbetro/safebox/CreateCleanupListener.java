/*
 * Releases the file view activity's lock once the cleanup task started after a cancelled file
 * creation has finished.
 */
package com.calbetro.safebox;

final class CreateCleanupListener implements TaskDoneListener {

	final CreateFileListener parent;
	
	CreateCleanupListener(CreateFileListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onDone() {
		parent.activity.locked = false;
	}
}
