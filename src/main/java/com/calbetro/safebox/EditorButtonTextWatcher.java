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
    private final View view;

    EditorButtonTextWatcher(SafeboxCardEditActivity safeboxedit, EditText edittext, View view1)
    {
        super();
        activity = safeboxedit;
        text = edittext;
        view = view1;
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        String s = (new StringBuilder()).append("SafeboxCardEditActivity.afterTextChanged() itemEdit.getLineCount()=").append(text.getLineCount()).toString();
        Logger.logIfEnabled(s);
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

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }
}
