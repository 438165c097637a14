/*
 * Opens a titled list dialog of the owner's length choices when the length field is tapped. The
 * choices come from owner.lengthValues, and the tapped item is handed to an OptionsClickListener
 * built around this listener.
 */
package com.calbetro.utils;

import android.app.AlertDialog;
import android.view.View;

import com.calbetro.safebox.R;

final class LengthFieldClickListener implements View.OnClickListener
{
    final PasswordGenerator owner;

    LengthFieldClickListener(final PasswordGenerator owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(View editText)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.context);
        builder.setTitle(R.string.select_password_lenght);
        builder.setItems(owner.lengthValues, new OptionsClickListener(this));
        builder.create().show();
    }
}
