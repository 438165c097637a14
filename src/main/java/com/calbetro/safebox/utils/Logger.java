/*
 * Logs at info level with a fixed tag and a '>> ' prefix, only in debuggable builds; otherwise
 * returns 0.
 */
package com.calbetro.safebox.utils;

import android.util.Log;

public final class Logger {

	public static int logDebug(String message) {
		return logIfEnabled(message);
	}

	public static int logIfEnabled(String message) {
		if (!AppSettings.isDebuggable()) {
			return 0;
		}
		return Log.i("mySafebox", ">> " + message);
	}

}
