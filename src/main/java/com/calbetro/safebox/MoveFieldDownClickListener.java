/*
 * Moves a template field one place down in the editor's items layout with an animated swap. The
 * tapped field slides down by its own height while the field below it slides up by its own height,
 * and both animations run for 500 ms. The listener on the lower field's animation receives the
 * original position and view to finish the reorder. A field that is already last gets an info
 * toast instead.
 */
package com.calbetro.safebox;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.calbetro.utils.IconToast;
import com.calbetro.utils.VibrationHelper;

final class MoveFieldDownClickListener implements View.OnClickListener {
    final SafeboxTemplateEditActivity activity;
    private final View view;

    MoveFieldDownClickListener(SafeboxTemplateEditActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        VibrationHelper.vibrateShort(activity.getApplicationContext());

        // The position is read at tap time, so it reflects any moves made earlier.
        int currentPosition = activity.itemsLayout.indexOfChild(view);
        // The last child has no neighbour below to swap with; for example, with 4 fields, a tap at
        // position 3 stops here.
        if (currentPosition == activity.itemsLayout.getChildCount() - 1) {
            IconToast.showInfoMessage(activity, "Это поле уже самое последнее!");
            return;
        }
        AnimationSet currentSet = new AnimationSet(false);
        currentSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1));
        currentSet.setDuration(500);
        currentSet.setInterpolator(new AccelerateInterpolator());

        AnimationSet anotherSet = new AnimationSet(false);
        anotherSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1));
        anotherSet.setDuration(500);
        anotherSet.setInterpolator(new AccelerateInterpolator());

        // The completion listener is attached to the neighbour's animation, not to this field's.
        anotherSet.setAnimationListener(new com.calbetro.safebox.ReorderAnimationListener(this, currentPosition, view));

        view.startAnimation(currentSet);

        activity.itemsLayout.getChildAt(currentPosition + 1).startAnimation(anotherSet);
    }
}
