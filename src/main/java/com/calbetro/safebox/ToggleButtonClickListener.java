/*
 * Flips an image button between two states, stored as "0" or "1" in its tag, and shows the icon
 * from the activity's iconIds at the new state.
 */
package com.calbetro.safebox;

import android.view.View;
import android.widget.ImageButton;

import com.calbetro.utils.VibrationHelper;

final class ToggleButtonClickListener implements View.OnClickListener {
    final SafeboxTemplateEditActivity activity;

    ToggleButtonClickListener(SafeboxTemplateEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        VibrationHelper.vibrateShort(activity.getApplicationContext());

        // Any tag other than 0 becomes 0, so tag 1 gives 0 and tag 0 gives 1.
        int i = Integer.valueOf(view.getTag().toString()) == 0 ? 1 : 0;
        view.setTag(i + "");
        ((ImageButton) view).setImageResource(activity.iconIds[i]);
    }
}
