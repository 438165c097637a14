/*
 * Confirms the generator dialog. It closes the dialog, stores the current checkbox states and
 * chosen length in the default shared preferences, and then passes the generated password to the
 * owner's callback.
 */
package com.calbetro.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import com.calbetro.safebox.R;

final class OkButtonListener implements android.view.View.OnClickListener
{
    final PasswordGenerator owner;
    private final View dialogView;

    OkButtonListener(final PasswordGenerator owner, View dialogView)
    {
        this.owner = owner;
        this.dialogView = dialogView;
    }

    @Override
    public final void onClick(View button)
    {
        owner.dialog.dismiss();

        // These keys are the ones the PasswordGenerator constructor reads, so the next dialog
        // opens with these settings.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(owner.context).edit();
        editor.putBoolean("password_generator_uppercase", ((CheckBox) dialogView.findViewById(R.id.uppercase)).isChecked());
        editor.putBoolean("password_generator_lowercase", ((CheckBox) dialogView.findViewById(R.id.lowercase)).isChecked());
        editor.putBoolean("password_generator_numbers", ((CheckBox) dialogView.findViewById(R.id.numbers)).isChecked());
        editor.putBoolean("password_generator_sybmols", ((CheckBox) dialogView.findViewById(R.id.sybmols)).isChecked());
        // The length is parsed from the length field's tag, not its text, because the text holds a
        // label such as ": 8" after the symbols_count string.
        editor.putInt("password_generator_length", Integer.valueOf(owner.lengthField.getTag().toString()));
        editor.commit();
        
        // Passes the password held in owner.password, which is the last one generatePassword
        // produced; the password field is not read again here.
        owner.callback.onResult(owner.password);
    }
}
