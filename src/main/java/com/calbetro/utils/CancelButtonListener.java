/*
 * Closes the generator dialog when the cancel button is clicked, without saving any settings or
 * calling the owner's callback.
 */
package com.calbetro.utils;

import android.view.View;

final class CancelButtonListener implements View.OnClickListener
{
    final PasswordGenerator owner;

    CancelButtonListener(final PasswordGenerator owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v)
    {
        owner.dialog.dismiss();
    }
}
