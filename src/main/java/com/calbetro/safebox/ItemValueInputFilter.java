/*
 * Makes a field reject typed edits. Any non-empty insertion is replaced by nothing. A deletion,
 * which has an empty source, gets back the text it would remove: deleting "ab" returns "ab", so
 * the field is unchanged.
 */
package com.calbetro.safebox;

import android.text.InputFilter;
import android.text.Spanned;

final class ItemValueInputFilter
    implements InputFilter
{

    final SafeboxCardEditActivity activity;

    ItemValueInputFilter(SafeboxCardEditActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        if(source.length() > 0)
        {
            return "";
        } else
        {
            return dest.subSequence(dstart, dend);
        }
    }
}
