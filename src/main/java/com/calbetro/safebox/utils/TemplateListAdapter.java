/*
 * Binds ListItem rows to the template chooser list. Each getView call fills the title and
 * description, picks a thumbnail or a built-in icon, and sets or clears the selection background
 * from the owner's initialPosition and selectedPosition.
 */
package com.calbetro.safebox.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbetro.safebox.R;

import java.util.ArrayList;

/**
 * Adapter for the template picker list. It highlights the owner's selected row.
 */
public final class TemplateListAdapter extends ArrayAdapter {
    final TemplateSelectorDialog owner;
    /**
     * This is the same list passed to the ArrayAdapter constructor, so getView and
     * findPositionById index the same rows the adapter counts.
     */
    private ArrayList     items;
    private int           layoutId;
    private Context       context;

    public TemplateListAdapter(TemplateSelectorDialog owner, Context context, ArrayList templates) {
        super(context, R.layout.safebox_templates_item, templates);
        this.owner = owner;
        this.context = context;
        items = templates;
        layoutId = R.layout.safebox_templates_item;
    }

    /**
     * Returns 0 when no item has the id, so an unknown id points at the first row.
     */
    public final int findPositionById(int id) {
        // This is a linear scan, so when ids repeat the first match wins.
        for (int i = 0; i < items.size(); i++) {
            if (((ListItem) items.get(i)).getId() == id) return i;
        }

        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflate only when no recycled view is given. Every field of a recycled row is rebound
        // below.
        if (view == null) {
            // The row is inflated with attachToRoot false, so the ListView adds it itself.
            LayoutInflater vi = LayoutInflater.from(context);
            view = vi.inflate(layoutId, parent, false);
        }

        ListItem item = (ListItem) items.get(position);

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(item.getTitle());

        TextView description = (TextView) view.findViewById(R.id.description);
        description.setText(item.getDescription());

        // Example: icon id -4 with no thumbnail yet reads IconStore.readThumbnail(-4), and if that
        // gives nothing the row shows iconResIds[0]. Icon id 2 shows iconResIds[2].
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        // negative icon ids refer to custom thumbnails, others to built-in resources
        if (item.getIconId() < 0) {

            // The thumbnail is loaded once and kept on the item, so later binds of the same row
            // don't read it again.
            if (item.getIconId() < 0 && item.getThumbnail() == null) item.setThumbnail(IconStore.readThumbnail(item.getIconId()));

            // A thumbnail that could not be read stays null, so the read is tried again on every
            // later bind of that row.
            if (item.getThumbnail() != null) icon.setImageBitmap(item.getThumbnail());
            else icon.setImageResource(AppSettings.iconResIds[0]);
        } else {
            // Non-negative ids index AppSettings.iconResIds directly, and an id past its length
            // throws.
            icon.setImageResource(AppSettings.iconResIds[item.getIconId()]);
        }
        // Example: with initialPosition 2 and selectedPosition 5, only row 5 gets alpha_bg. With
        // initialPosition 0, every row is cleared.
        LinearLayout root = (LinearLayout) view.findViewById(R.id.root);

        // The highlight needs a positive initial position. Otherwise the background is cleared,
        // which recycled rows rely on.
        if (owner.initialPosition > 0 && owner.selectedPosition >= 0 && owner.selectedPosition == position) root.setBackgroundResource(R.drawable.alpha_bg);
        else root.setBackgroundDrawable(null);
        return view;
    }
}
