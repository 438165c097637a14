/*
 * Runs once a field deletion is confirmed. It closes the dialog and plays a half-second collapse
 * animation on the field view. The end of that animation goes to DeleteFieldAnimationListener,
 * which leads to the view's removal.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

final class DeleteFieldConfirmListener implements DialogInterface.OnClickListener {
    final DeleteFieldClickListener clickListener;
    private final View view;

    DeleteFieldConfirmListener(DeleteFieldClickListener clickListener, View view) {
        this.clickListener = clickListener;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        AnimationSet set = new AnimationSet(false);
        // Alpha fades the field from 0.8 to 0.2 over the same 500 ms as the movement.
        set.addAnimation(new AlphaAnimation(0.8f, 0.2f));
        // The scale shrinks the view's height to zero from its top edge, while the translate
        // shifts it down by half its own height, so the field appears to fold toward its middle.
        set.addAnimation(new ScaleAnimation(1, 1, 1, 0));
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f));

        set.setDuration(500);
        set.setInterpolator(new AccelerateInterpolator());
        set.setAnimationListener(new DeleteFieldAnimationListener(this, view));
        view.startAnimation(set);
    }
}
