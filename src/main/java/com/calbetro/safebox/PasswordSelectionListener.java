package com.calbetro.safebox;

import android.content.Context;
import android.text.ClipboardManager;
import android.widget.EditText;

import com.calbetro.safebox.utils.Logger;
import com.calbetro.utils.IconToast;
import com.calbetro.utils.StringCallback;
import com.calbetro.utils.VibrationHelper;

/**
 * Receives a generated password. In insert mode it goes into the focused row's value at the
 * cursor; otherwise it is copied to the clipboard and a toast confirms it.
 */
final class PasswordSelectionListener
    implements StringCallback
{

    final SafeboxCardEditActivity activity;
    private final boolean insertMode;

    PasswordSelectionListener(SafeboxCardEditActivity safeboxedit, boolean flag)
    {
        super();
        activity = safeboxedit;
        insertMode = flag;
    }

    @Override
    public final void onResult(String s)
    {
        VibrationHelper.vibrateShort(activity.getApplicationContext());
        Logger.logIfEnabled("SafeboxPasswordGenerator.onPasswordSelected()");
        if(insertMode)
        {
            // Needs a row to hold focus; focusedView is null otherwise.
            EditText edittext = (EditText)activity.focusedView.findViewById(R.id.item_value);
            edittext.getEditableText().insert(edittext.getSelectionStart(), s);
        } else
        {
            ((ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText(s);
            IconToast.showInfo(activity, R.string.password_copied_to_clipboard);
            return;
        }
    }
}
