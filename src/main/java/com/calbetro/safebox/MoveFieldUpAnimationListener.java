/*
 * When the upward slide animation ends, posts a MoveFieldUpRunnable with the field's pre-move
 * position and its view to the items layout, so the actual reorder happens after the animation
 * callback returns.
 */
package com.calbetro.safebox;

import android.view.View;
import android.view.animation.Animation;

final class MoveFieldUpAnimationListener implements Animation.AnimationListener {
    final MoveFieldUpClickListener clickListener;
    /**
     * The index the field held when the move started.
     */
    private final int position;
    private final View view;

    MoveFieldUpAnimationListener(MoveFieldUpClickListener clickListener, int position, View view) {
        this.clickListener = clickListener;
        this.position = position;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        clickListener.activity.itemsLayout.post(new MoveFieldUpRunnable(this, position, view));
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
