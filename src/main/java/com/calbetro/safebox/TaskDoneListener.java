/*
 * Callback that DestroyFileTask runs on the UI thread once its background work has finished.
 */
package com.calbetro.safebox;

public interface TaskDoneListener {
	void onDone();
}
