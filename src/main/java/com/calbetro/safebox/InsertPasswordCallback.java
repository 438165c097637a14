package com.calbetro.safebox;

import android.view.View;
import android.widget.EditText;

import com.calbetro.safebox.utils.Logger;
import com.calbetro.utils.StringCallback;
import com.calbetro.utils.VibrationHelper;

/**
 * Inserts the generated password into the row captured at click time.
 */
final class InsertPasswordCallback
    implements StringCallback
{

    final InsertPasswordClickListener parent;
    private final View view;

    InsertPasswordCallback(InsertPasswordClickListener insertpasswordclicklistener, View view1)
    {
        super();
        parent = insertpasswordclicklistener;
        view = view1;
    }

    @Override
    public final void onResult(String s)
    {
        VibrationHelper.vibrateShort(parent.activity.getApplicationContext());
        Logger.logIfEnabled("SafeboxPasswordGenerator.onPasswordSelected()");
        EditText edittext = (EditText)view.findViewById(R.id.item_value);
        // Insert does not replace a selection; the text goes in before the selected range.
        edittext.getEditableText().insert(edittext.getSelectionStart(), s);
    }
}
