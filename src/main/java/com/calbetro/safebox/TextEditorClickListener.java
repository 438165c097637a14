/*
 * Opens the full-screen text editor for one item field, passing its current text.
 */
package com.calbetro.safebox;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.calbetro.safebox.utils.Logger;
import com.calbetro.utils.VibrationHelper;

final class TextEditorClickListener
    implements android.view.View.OnClickListener
{

    final SafeboxCardEditActivity activity;
    private final EditText text;

    TextEditorClickListener(SafeboxCardEditActivity activity, EditText text)
    {
        super();
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onClick(View view)
    {
        VibrationHelper.vibrateShort(activity.getApplicationContext());
        Logger.logIfEnabled("SafeboxCardEditActivity.editorButton.onClick()");
        // Set before the launch so the result for request code 1 can be written back into this
        // field.
        activity.pendingTextField = text;
        activity.startActivityForResult((new Intent(activity, SafeboxTexteditorActivity.class)).putExtra("text", text.getText().toString()).putExtra("mode", 1), 1);
    }
}
