/*
 * Click handler that inserts a new item row into the template editor at the clicked row's position
 * and animates it into place. The index is looked up in the layout at click time, so it stays
 * correct after rows have been added or moved.
 */
package com.calbetro.safebox;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.calbetro.utils.VibrationHelper;

final class ItemAnimateClickListener implements View.OnClickListener {
	final SafeboxTemplateEditActivity activity;

	private final View itemView;

	ItemAnimateClickListener(SafeboxTemplateEditActivity activity, View view) {
		this.activity = activity;
		this.itemView = view;
	}

	@Override
	public final void onClick(View v) {
		VibrationHelper.vibrateShort(this.activity.getApplicationContext());
		
		int index = activity.itemsLayout.indexOfChild(itemView);
		View view = activity.addItemView(index);
		
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(new AlphaAnimation(0.2f, 0.8f));
		// Over 500 ms the new row fades from 0.2 to 0.8 alpha, grows from zero to full height and
		// slides up from half its own height below, speeding up as it goes.
		animationSet.addAnimation(new ScaleAnimation(1, 1, 0, 1));
		animationSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0));
		animationSet.setDuration(500);
		animationSet.setInterpolator(new AccelerateInterpolator());
	    view.startAnimation(animationSet);
	}
}
