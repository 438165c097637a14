/*
 * Receives a password from the generator and either inserts it into the focused item row or copies
 * it to the clipboard, depending on the mode fixed at construction.
 */
package com.calbetro.safebox;

import android.content.Context;
import android.text.ClipboardManager;
import android.widget.EditText;

import com.calbetro.safebox.utils.Logger;
import com.calbetro.utils.IconToast;
import com.calbetro.utils.StringCallback;
import com.calbetro.utils.VibrationHelper;

final class PasswordSelectionListener
    implements StringCallback
{

    final SafeboxCardEditActivity activity;
    /**
     * True inserts into the focused row; false copies to the clipboard and shows a confirmation
     * toast.
     */
    private final boolean insertMode;

    PasswordSelectionListener(SafeboxCardEditActivity activity, boolean insertMode)
    {
        super();
        this.activity = activity;
        this.insertMode = insertMode;
    }

    @Override
    public final void onResult(String password)
    {
        VibrationHelper.vibrateShort(activity.getApplicationContext());
        Logger.logIfEnabled("SafeboxPasswordGenerator.onPasswordSelected()");
        if(insertMode)
        {
            // Relies on FocusTrackingListener having set focusedView; it is null while no row
            // holds focus.
            EditText itemEdit = (EditText)activity.focusedView.findViewById(R.id.item_value);
            itemEdit.getEditableText().insert(itemEdit.getSelectionStart(), password);
        } else
        {
            ((ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText(password);
            IconToast.showInfo(activity, R.string.password_copied_to_clipboard);
            return;
        }
    }
}
