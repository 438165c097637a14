/*
 * Finishes an upward move by taking the field out of its old index and reinserting it one slot
 * higher. For example, a field at position 2 is removed and added again at 1, which pushes the
 * former position 1 down to 2.
 */
package com.calbetro.safebox;

import android.view.View;

final class MoveFieldUpRunnable implements Runnable {
    final MoveFieldUpAnimationListener animationListener;
    private final int position;
    private final View view;

    MoveFieldUpRunnable(MoveFieldUpAnimationListener animationListener, int position, View view) {
        this.animationListener = animationListener;
        this.position = position;
        this.view = view;
    }

    @Override
    public final void run() {
        animationListener.clickListener.activity.itemsLayout.removeViewAt(position);
        animationListener.clickListener.activity.itemsLayout.addView(view, position - 1);
    }
}
