/*
 * Completes a field deletion by detaching the view from the items layout and, if its tag holds a
 * positive id, adding that id to the activity's items collection.
 */
package com.calbetro.safebox;

import android.view.View;

final class RemoveFieldViewRunnable implements Runnable {
    final DeleteFieldAnimationListener animationListener;
    private final View view;

    RemoveFieldViewRunnable(DeleteFieldAnimationListener animationListener, View view) {
        this.animationListener = animationListener;
        this.view = view;
    }

    @Override
    public final void run() {
        animationListener.confirmListener.clickListener.activity.itemsLayout.removeView(view);
        int templateItemId = Integer.valueOf(view.getTag().toString());
        // A tag of 0 or below adds nothing, while a tag of "12" adds 12.
        if (templateItemId > 0)
            animationListener.confirmListener.clickListener.activity.items.add(templateItemId);
    }
}
