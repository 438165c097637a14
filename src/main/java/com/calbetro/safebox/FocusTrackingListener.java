/*
 * Records which item row holds focus in the card editor, so PasswordSelectionListener can insert a
 * password into that row.
 */
package com.calbetro.safebox;

import android.view.View;

final class FocusTrackingListener
    implements android.view.View.OnFocusChangeListener
{

    final SafeboxCardEditActivity activity;
    /**
     * The whole row, not the field that fires the event; callers look up item_value inside it.
     */
    private final View view;

    FocusTrackingListener(SafeboxCardEditActivity activity, View view)
    {
        super();
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus)
    {
        if(hasFocus)
        {
            activity.focusedView = view;
            return;
        } else
        {
            // Losing focus clears the value, so it is null whenever no tracked row is focused.
            activity.focusedView = null;
            return;
        }
    }
}
