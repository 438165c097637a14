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

    TextEditorClickListener(SafeboxCardEditActivity safeboxedit, EditText edittext)
    {
        super();
        activity = safeboxedit;
        text = edittext;
    }

    @Override
    public final void onClick(View view)
    {
        VibrationHelper.vibrateShort(activity.getApplicationContext());
        Logger.logIfEnabled("SafeboxCardEditActivity.editorButton.onClick()");
        // The editor's result returns to the activity, not here, so the target field is stored
        // there before leaving. Request code 1 identifies the return.
        activity.pendingTextField = text;
        activity.startActivityForResult((new Intent(activity, SafeboxTexteditorActivity.class)).putExtra("text", text.getText().toString()).putExtra("mode", 1), 1);
    }
}
