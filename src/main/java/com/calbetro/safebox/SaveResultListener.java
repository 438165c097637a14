/*
 * Callback pair for SaveFileTask: onStart runs when the task is built and onFinished gets the
 * result code 0, 8 or 9.
 */
package com.calbetro.safebox;

public interface SaveResultListener {
	void onStart();
	void onFinished(int result);
}
