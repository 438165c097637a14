/*
 * Receives the action id of the menu item the user picked.
 */
package com.calbetro.utils;

public interface ActionMenuCallback {
    public void onAction(final int actionId);
}
