/*
 * Registered as a global layout listener, it calls showAllTexts on the first layout pass and then
 * unregisters itself.
 */
package com.calbetro.safebox;

import android.view.ViewTreeObserver;

final class OnceLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final SafeboxCardViewActivity activity;

	OnceLayoutListener(final SafeboxCardViewActivity base)
	{
		this.activity = base;
	}

	@Override
	public void onGlobalLayout()
	{
		this.activity.showAllTexts();
		// Removing the listener here makes it run only once, not on every later layout.
		this.activity.itemsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}
