/*
 * Renders each FileEntry as a row with an icon, a name and a check box. The name is resolved
 * against the owner's current directory at bind time to choose the icon and to decide whether the
 * box shows.
 */
package com.calbetro.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbetro.safebox.R;

import java.io.File;
import java.util.ArrayList;

public final class FileListAdapter extends ArrayAdapter {
    private Context   context;

    private ArrayList entries;

    private int       layoutRes;

    public FileListAdapter(FileSelector owner, Context context, ArrayList entries) {
        super(context, R.layout.fileselector_item, entries);
        this.owner = owner;
        this.context = context;
        this.entries = entries;
        this.layoutRes = R.layout.fileselector_item;
    }

    final FileSelector owner;

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        FileEntry entry = (FileEntry) entries.get(position);

        View v = convertView;

        // Only a missing convertView is inflated; a recycled row keeps its views and every field
        // is rebound below.
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(layoutRes, parent, false);
        }
        String label = entry.name;
        File f = new File(owner.currentDir, label);

        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(label);

        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        // ".." is tested first because it resolves to a directory; anything that is not a regular
        // file, including a name that no longer exists, gets the folder icon.
        if (label.equals("..")) icon.setImageResource(R.drawable.ic_icon_folder_up);
        else if (f.isFile()) icon.setImageResource(R.drawable.ic_icon_document);
        else icon.setImageResource(R.drawable.ic_icon_folder);

        CheckBox cb = (CheckBox) v.findViewById(R.id.check);
        // Both FileSelector constructors set multiSelect to false, so unless it is changed later
        // the box stays hidden.
        if (owner.multiSelect && f.isFile()) {
            cb.setVisibility(View.VISIBLE);
            // The new listener is attached before setChecked, so a recycled box stops writing into
            // the entry it showed before, and setChecked only writes the same value back.
            cb.setOnCheckedChangeListener(new FileCheckListener(this, entry));
            cb.setChecked(entry.checked);
        } else cb.setVisibility(View.GONE);

        return v;
    }
}
