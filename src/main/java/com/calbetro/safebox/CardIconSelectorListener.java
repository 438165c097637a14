/*
 * Handles the two outcomes of the card editor's icon selector. One launches the header icon's pick
 * intent for a cropped or uncropped image; the other stores a chosen built-in icon id on the card
 * being edited.
 */
package com.calbetro.safebox;

import com.calbetro.safebox.utils.IconSelectionListener;
import com.calbetro.safebox.utils.Logger;
import com.calbetro.utils.VibrationHelper;

final class CardIconSelectorListener implements IconSelectionListener
{
    final SafeboxCardEditActivity activity;

    CardIconSelectorListener(SafeboxCardEditActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onCropChosen(boolean isCrop)
    {
        Logger.logIfEnabled("SafeboxIconSelector.onThumbSelection");
        activity.returningFromEditor = true;
        // The flag is set before the launch; the result returns to the activity's onActivityResult
        // under request code 2.
        activity.startActivityForResult(activity.headerIcon.createPickIntent(isCrop), 2);
    }

    @Override
    public final void onIconIdSelected(int iconId)
    {
        VibrationHelper.vibrateShort(activity.getApplicationContext());
        Logger.logIfEnabled("SafeboxIconSelector.onIconSelected() iconId=" + iconId);
        // Changes only the in-memory card; the row is stored whenever the activity saves the card.
        activity.card.setIconId(iconId);
    }
}
