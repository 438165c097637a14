/*
 * Moves the row at index one place down in the items layout. With rows A, B and C and index 0,
 * removing leaves B and C, and re-adding at index 1 gives B, A, C.
 */
package com.calbetro.safebox;

import android.view.View;

final class ViewReorderRunnable implements Runnable {
	private final int index;
	private final View view;
	final ReorderAnimationListener listener;
	
	ViewReorderRunnable(ReorderAnimationListener listener, int index, View view) {
		this.listener = listener;
		this.index = index;
		this.view = view;
	}

	@Override
    public final void run() {
		this.listener.host.activity.itemsLayout.removeViewAt(index);
		this.listener.host.activity.itemsLayout.addView(view, this.index + 1);
    }
}
