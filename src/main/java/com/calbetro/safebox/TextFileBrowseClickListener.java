/*
 * Opens a file selector for plain text files and loads the chosen file into one item field through
 * TextFileLoadCallback.
 */
package com.calbetro.safebox;

import android.view.View;
import android.widget.EditText;

import com.calbetro.utils.FileSelector;
import com.calbetro.utils.VibrationHelper;

final class TextFileBrowseClickListener
    implements android.view.View.OnClickListener
{

    final SafeboxCardEditActivity activity;
    private final EditText text;

    TextFileBrowseClickListener(SafeboxCardEditActivity activity, EditText text)
    {
        super();
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onClick(View view)
    {
        VibrationHelper.vibrateShort(activity.getApplicationContext());
        // The pattern matches names ending in .txt in any letter case: "notes.TXT" matches,
        // "notes.txt.bak" does not.
        new FileSelector(activity, activity.getResources().getString(R.string.select_text_file), new TextFileLoadCallback(this, text), null, ".+\\.[Tt][Xx][Tt]$");
    }
}
