/*
 * Shows or hides a text row's editor button after each edit, based on how many lines the field now
 * takes and the text-fields-collapsing setting.
 */
package com.calbetro.safebox;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.Logger;

final class EditorButtonTextWatcher
    implements TextWatcher
{

    final SafeboxCardEditActivity activity;
    private final EditText text;
    /**
     * The row view holding both the edited field and its editor_button.
     */
    private final View view;

    EditorButtonTextWatcher(SafeboxCardEditActivity activity, EditText text, View view)
    {
        super();
        this.activity = activity;
        this.text = text;
        this.view = view;
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        Logger.logIfEnabled("SafeboxCardEditActivity.afterTextChanged() itemEdit.getLineCount()=" + text.getLineCount());
        // A collapsing setting of 0 always shows the button. Otherwise it hides while the line
        // count is at most the setting: with 3, three lines hide it and four show it.
        if(AppSettings.getTextFieldsCollapsing().intValue() != 0 && text.getLineCount() <= AppSettings.getTextFieldsCollapsing().intValue())
        {
            ((ImageButton)view.findViewById(R.id.editor_button)).setVisibility(View.GONE);
        } else
        {
            ((ImageButton)view.findViewById(R.id.editor_button)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only afterTextChanged acts, since the decision needs the line count after the edit is
     * applied.
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
}
