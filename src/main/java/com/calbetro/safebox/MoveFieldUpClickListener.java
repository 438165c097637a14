/*
 * Moves a template field one place up with an animated swap. The tapped field slides up by its own
 * height and the field above slides down by its own height, both over 500 ms. The listener on the
 * tapped field's animation then queues the actual reorder. A field that is already first gets an
 * info toast instead.
 */
package com.calbetro.safebox;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.calbetro.utils.IconToast;
import com.calbetro.utils.VibrationHelper;

final class MoveFieldUpClickListener implements View.OnClickListener {
    final SafeboxTemplateEditActivity activity;
    private final View view;

    MoveFieldUpClickListener(SafeboxTemplateEditActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        VibrationHelper.vibrateShort(activity.getApplicationContext());

        int currentPosition = activity.itemsLayout.indexOfChild(view);
        // Position 0 has no neighbour above, and without this check getChildAt(-1) below would
        // return null.
        if (currentPosition == 0) {
            IconToast.showInfoMessage(activity, "Это поле уже самое первое!");
            return;
        }
        AnimationSet currentSet = new AnimationSet(false);
        currentSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1));
        currentSet.setDuration(500);
        currentSet.setInterpolator(new AccelerateInterpolator());

        AnimationSet anotherSet = new AnimationSet(false);
        anotherSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1));
        anotherSet.setDuration(500);
        anotherSet.setInterpolator(new AccelerateInterpolator());

        // Unlike the downward move, the completion listener is attached to the moving field's own
        // animation, which is started first.
        currentSet.setAnimationListener(new MoveFieldUpAnimationListener(this, currentPosition, view));

        view.startAnimation(currentSet);

        activity.itemsLayout.getChildAt(currentPosition - 1).startAnimation(anotherSet);
    }
}
