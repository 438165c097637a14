/*
 * Waits for a field's delete animation to end and then queues removal of that field view from the
 * template editor's items layout.
 */
package com.calbetro.safebox;

import android.view.View;
import android.view.animation.Animation;

final class DeleteFieldAnimationListener implements Animation.AnimationListener {
    final DeleteFieldConfirmListener confirmListener;
    private final View view;

    DeleteFieldAnimationListener(DeleteFieldConfirmListener confirmListener, View view) {
        this.confirmListener = confirmListener;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        // Posting puts the removal on the UI thread's message queue, so it runs after this
        // callback has returned.
        confirmListener.clickListener.activity.itemsLayout.post(new RemoveFieldViewRunnable(this, view));
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
