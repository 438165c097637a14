/*
 * Receives the icon picker's result while a template is edited. A built-in icon id goes straight
 * onto the template. Choosing a custom image instead starts a picker activity, and the edit
 * activity handles its result.
 */
package com.calbetro.safebox;

import com.calbetro.safebox.utils.IconSelectionListener;
import com.calbetro.safebox.utils.Logger;
import com.calbetro.utils.VibrationHelper;

final class TemplateIconSelectorCallback implements IconSelectionListener {
    final SafeboxTemplateEditActivity activity;

    TemplateIconSelectorCallback(SafeboxTemplateEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onIconIdSelected(int iconId) {
        VibrationHelper.vibrateShort(activity.getApplicationContext());
        Logger.logIfEnabled("SafeboxIconSelector.onIconSelected() iconId=" + iconId);
        // A built-in icon only updates the in-memory template's icon id. Nothing is saved here.
        activity.template.setIconId(iconId);
    }

    @Override
    public final void onCropChosen(boolean useCropping) {
        Logger.logIfEnabled("SafeboxIconSelector.onThumbSelection");
        // The activity is prepared before the picker starts. Request code 2 identifies the
        // returned image, and useCropping is passed through to the intent.
        SafeboxTemplateEditActivity.skipLockForPicker(activity);
        // The intent comes from the activity's headerIconPicker, so that field has to be set
        // before this callback is used.
        activity.startActivityForResult(activity.headerIconPicker.createPickIntent(useCropping), 2);
    }
}
