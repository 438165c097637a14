/*
 * Preference that shows a drawable beside its entry. The drawable comes from the first custom
 * attribute when inflated from XML and can be replaced with setIcon.
 */
package com.calbetro.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.calbetro.safebox.R;

public class IconPreferenceScreen extends Preference {

	public IconPreferenceScreen(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IconPreferenceScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(R.layout.preference_icon);
		TypedArray a = context.obtainStyledAttributes(attrs, com.calbetro.safebox.StyleAttributes.customAttrs, defStyle, 0);
		icon = a.getDrawable(0);
		a.recycle();
	}

	public final void setIcon(Drawable drawable) {
		// Skips the update when the drawable is unchanged, meaning both null or equal; otherwise
		// stores it and calls notifyChanged so the view is rebound.
		if((drawable != null || icon == null) && (drawable == null || drawable.equals(icon)))
			return;
		icon = drawable;
		notifyChanged();
		return;
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		ImageView imageview = (ImageView)view.findViewById(R.id.icon);
		// A null icon leaves the ImageView showing whatever it held before.
		if(imageview != null && icon != null)
			imageview.setImageDrawable(icon);
	}

	private Drawable icon;
}
