/*
 * Callback run after the user confirms a popup dialog.
 */
package com.calbetro.utils;

public interface ConfirmCallback {

	public abstract void onConfirmed();
}
