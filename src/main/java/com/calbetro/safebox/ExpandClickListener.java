/*
 * On a click, gives a short vibration, hides the given view and sets the text view's maximum line
 * count to the line count it currently reports.
 */
package com.calbetro.safebox;

import android.view.View;
import android.widget.TextView;

import com.calbetro.utils.VibrationHelper;

final class ExpandClickListener implements View.OnClickListener
{
	final SafeboxCardViewActivity activity;
	private final View view;
	private final TextView textView;

	ExpandClickListener(final SafeboxCardViewActivity base, final View view, final TextView textView)
	{
		this.activity = base;
		this.view = view;
		this.textView = textView;
	}

	@Override
	public void onClick(View v)
	{
		VibrationHelper.vibrateShort(this.activity.getApplicationContext());

		this.view.setVisibility(View.GONE);
		// The limit comes from the laid-out text, so it is only correct once the text view has
		// been laid out.
		this.textView.setMaxLines(this.textView.getLineCount());
	}
}
