/*
 * Runs once after the card editor's item rows have been laid out, when line counts are known. It
 * shows the editor button on long text rows, then unregisters itself; EditorButtonTextWatcher
 * keeps the button in step after edits.
 */
package com.calbetro.safebox;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.Logger;

final class EditorButtonLayoutListener
    implements android.view.ViewTreeObserver.OnGlobalLayoutListener
{

    final SafeboxCardEditActivity activity;

    EditorButtonLayoutListener(SafeboxCardEditActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout()
    {
        LinearLayout linearlayout = (LinearLayout)activity.findViewById(R.id.items_layout);
        for(int i = 0; i < linearlayout.getChildCount(); i++)
        {
            View view = linearlayout.getChildAt(i);
            TextView itemView = (TextView)view.findViewById(R.id.item_value);
            // Only rows whose tag_type tag is 2 are checked; every row must carry that tag, or
            // toString on null throws.
            if(Integer.valueOf(view.getTag(R.id.tag_type).toString()).intValue() == 2)
            {
                Logger.logIfEnabled("SafeboxCardEditActivity.onGlobalLayout() itemView.getLineCount()=" + itemView.getLineCount());
                // This pass only ever makes the button visible; rows that fit within the setting
                // keep whatever visibility the layout gave them.
                if(AppSettings.getTextFieldsCollapsing().intValue() == 0 || itemView.getLineCount() > AppSettings.getTextFieldsCollapsing().intValue())
                {
                    ((ImageButton)view.findViewById(R.id.editor_button)).setVisibility(View.VISIBLE);
                }
            }
        }

        // Removing the listener here makes it run on the first layout only; later layouts do not
        // reach this method.
        activity.itemsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
