/*
 * Callback that delivers one string result to its caller.
 */
package com.calbetro.utils;

public interface StringCallback {

	public abstract void onResult(String pass);
}
