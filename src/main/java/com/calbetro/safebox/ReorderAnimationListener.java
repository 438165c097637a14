/*
 * Waits for a row's move animation to end and then posts a ViewReorderRunnable to the items
 * layout. This moves the row one place down in a later pass of the UI thread, not inside the
 * animation callback itself.
 */
package com.calbetro.safebox;

import android.view.View;
import android.view.animation.Animation;

final class ReorderAnimationListener implements Animation.AnimationListener {
	private final int position;
	private final View view;
	final MoveFieldDownClickListener host;
	
	ReorderAnimationListener(MoveFieldDownClickListener host, int position, View view) {
		this.host = host;
		this.position = position;
		this.view = view;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		this.host.activity.itemsLayout.post(new ViewReorderRunnable(this, position, view));
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
