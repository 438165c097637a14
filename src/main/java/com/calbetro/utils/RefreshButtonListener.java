/*
 * Regenerates the owner's password from the current dialog settings each time the refresh button
 * is clicked.
 */
package com.calbetro.utils;

import android.view.View;

final class RefreshButtonListener implements View.OnClickListener
{
    final PasswordGenerator owner;

    RefreshButtonListener(final PasswordGenerator owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v)
    {
        owner.generatePassword();
    }
}
