/*
 * Lets a file task report that it has begun and report its integer result code.
 */
package com.calbetro.safebox;

public interface FileTaskListener {
	void onStarted();
	void onFinished(int result);
}
