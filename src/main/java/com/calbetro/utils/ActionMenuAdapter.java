/*
 * Supplies the rows of an ActionMenu dialog from a list kept in insertion order. Each row is a
 * plain TextView built in code, showing the item's title with its icon on the left. Row ids are
 * the items' action ids rather than positions.
 */
package com.calbetro.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class ActionMenuAdapter extends BaseAdapter {

    public ActionMenuAdapter(ActionMenu owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    final ActionMenu      owner;

    private Context       context  = null;

    private ArrayList<ActionMenuItem> items    = new ArrayList<ActionMenuItem>();


    /**
     * Converts 2 dp to pixels for the screen density; at density 1.5 this gives 3.0, which callers
     * truncate to 3.
     */
    private static float getDefaultPaddingPx(Resources resources) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, resources.getDisplayMetrics());
    }

    public final void addItem(ActionMenuItem item) {
        items.add(item);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Returns the item's action id, so the id the list reports for a row is the same value the
        // callback receives.
        return ((ActionMenuItem) getItem(position)).id;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        ActionMenuItem item = (ActionMenuItem) getItem(position);
        Resources resources = owner.context.getResources();

        TextView view;
        // Only new rows get padding, gravity, text appearance and minimum height; a recycled
        // convertView already has them, so only the per-item parts below are reset.
        if (convertView == null) {
            view = new TextView(context);

            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);

            view.setPadding((int) getDefaultPaddingPx(resources), 0, (int) getDefaultPaddingPx(resources), 0);
            view.setGravity(Gravity.CENTER_VERTICAL);
            Resources.Theme theme = context.getTheme();
            TypedValue value = new TypedValue();
            if (theme.resolveAttribute(android.R.attr.textAppearanceLargeInverse, value, true)) view.setTextAppearance(
                    context, value.resourceId);

            // The minimum height is 48 raw pixels, not scaled by density.
            view.setMinHeight(48);

            view.setCompoundDrawablePadding((int) getDefaultPaddingPx(resources));
        } else view = (TextView) convertView;

        view.setTag(item);
        view.setText(item.title);
        // Set after the theme's text appearance, so 16 sp overrides any size that appearance
        // carries, on new and recycled rows alike.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        view.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);

        return view;
    }
}
