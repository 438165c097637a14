/*
 * Called once from RestoreTask.onPostExecute, on the main thread, with the result code.
 */
package com.calbetro.safebox.utils;

/**
 * Callback interface with a single method that receives RestoreTask's result code.
 */
public interface RestoreCallback {

	void onResult(int result);

}
