package com.calbetro.safebox;

import android.view.View;

/**
 * Keeps activity.focusedView on this row while its field has focus and sets it to null when focus
 * leaves.
 */
final class FocusTrackingListener
    implements android.view.View.OnFocusChangeListener
{

    final SafeboxCardEditActivity activity;
    private final View view;

    FocusTrackingListener(SafeboxCardEditActivity safeboxedit, View view1)
    {
        super();
        activity = safeboxedit;
        view = view1;
    }

    @Override
    public final void onFocusChange(View view1, boolean flag)
    {
        if(flag)
        {
            activity.focusedView = view;
            return;
        } else
        {
            activity.focusedView = null;
            return;
        }
    }
}
