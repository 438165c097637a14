/*
 * Handles a row's generate-password button by opening the password generator, whose result
 * InsertPasswordCallback writes into the same row.
 */
package com.calbetro.safebox;

import android.view.View;

import com.calbetro.utils.PasswordGenerator;
import com.calbetro.utils.VibrationHelper;

final class InsertPasswordClickListener
    implements android.view.View.OnClickListener
{

    final SafeboxCardEditActivity activity;
    private final View view;

    InsertPasswordClickListener(SafeboxCardEditActivity activity, View view)
    {
        super();
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onClick(View v)
    {
        VibrationHelper.vibrateShort(activity.getApplicationContext());
        // No reference to the generator is kept; the result arrives only through the callback
        // bound to this row's view.
        new PasswordGenerator(activity, R.string.insert, new InsertPasswordCallback(this, view));
    }
}
