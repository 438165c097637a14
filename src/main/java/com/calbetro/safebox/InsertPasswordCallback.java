/*
 * Receives a generated password for one item row and inserts it into that row's value field.
 */
package com.calbetro.safebox;

import android.view.View;
import android.widget.EditText;

import com.calbetro.safebox.utils.Logger;
import com.calbetro.utils.StringCallback;
import com.calbetro.utils.VibrationHelper;

final class InsertPasswordCallback
    implements StringCallback
{

    final InsertPasswordClickListener parent;
    private final View view;

    InsertPasswordCallback(InsertPasswordClickListener parent, View view)
    {
        super();
        this.parent = parent;
        this.view = view;
    }

    @Override
    public final void onResult(String password)
    {
        VibrationHelper.vibrateShort(parent.activity.getApplicationContext());
        Logger.logIfEnabled("SafeboxPasswordGenerator.onPasswordSelected()");
        EditText itemEdit = (EditText)view.findViewById(R.id.item_value);
        // Inserts at the selection start and leaves any selected text in place rather than
        // replacing it.
        itemEdit.getEditableText().insert(itemEdit.getSelectionStart(), password);
    }
}
