/*
 * Holds one menu entry: a title resolved when the item is made, an optional icon, and the action
 * id reported back on click.
 */
package com.calbetro.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class ActionMenuItem {
    public final int id;

    public ActionMenuItem(ActionMenu owner, Resources resources, int titleId, int iconId, final int actId) {
        this.owner = owner;
        this.title = resources.getString(titleId);
        // An iconId of -1 means no icon, and the adapter then draws the row with no left drawable.
        if (iconId == -1) this.icon = null;
        else this.icon = resources.getDrawable(iconId);
        this.id = actId;
    }

    final ActionMenu      owner;

    public final CharSequence title;

    public final Drawable icon;

    public ActionMenuItem(ActionMenu owner, Resources resources, CharSequence label, int iconId, final int actId) {
        this.owner = owner;
        this.title = label;
        if (iconId == -1) this.icon = null;
        else this.icon = resources.getDrawable(iconId);
        this.id = actId;
    }
}
