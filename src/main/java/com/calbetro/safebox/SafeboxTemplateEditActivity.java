/*
 * Edits one template: its title, description, header icon and a vertical list of field rows. Each
 * row is inflated from a layout and wired with a type spinner, a hide toggle, and delete, move up,
 * move down and insert listeners. Each row is tagged with its stored item id, or 0 if the row is
 * new. A positive "groupId" extra loads the template and fills the rows from its items cursor,
 * decrypting each title; 0 starts a new Template. Save runs SaveTemplateTask. The skipLock flag,
 * set for the icon picker, stops onPause from starting the lock timer until onActivityResult
 * clears it.
 */
package com.calbetro.safebox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.IconPicker;
import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.safebox.utils.SafeboxDelayLocker;
import com.calbetro.safebox.utils.Template;
import com.calbetro.utils.VibrationHelper;

import java.util.ArrayList;
import java.util.List;

public class SafeboxTemplateEditActivity extends Activity implements View.OnClickListener {

    List items = new ArrayList();

    Template template;

    AlertDialog.Builder dialogBuilder;

    IconPicker headerIconPicker;

    private ArrayAdapter fieldTypeAdapter;

    /**
     * Indexed by a field's visibility value: 0 shows the locked icon, 1 the unlocked one, so a
     * stored visibility must be 0 or 1.
     */
    Integer[] iconIds;

    LinearLayout itemsLayout;
    
    /**
     * True while the icon picker activity is open; onActivityResult resets it for any result.
     */
    boolean skipLock = false;

    /**
     * Inflates a row without attaching it, then inserts it at insertPosition, which must lie
     * between 0 and the current child count. Each row gets fresh listeners bound to that view, so
     * moving or deleting acts on the row itself rather than on a fixed index.
     */
    final View addItemView(int insertPosition) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.safebox_template_edit_item, itemsLayout, false);

        ((Spinner)v.findViewById(R.id.item_type)).setAdapter(this.fieldTypeAdapter);
        ((ImageButton)v.findViewById(R.id.hide_item_button)).setTag("1");
        ((ImageButton)v.findViewById(R.id.hide_item_button)).setOnClickListener(new ToggleButtonClickListener(this));

        ((ImageButton)v.findViewById(R.id.delete_item_button)).setOnClickListener(new DeleteFieldClickListener(this, v));
        
        ((ImageButton)v.findViewById(R.id.up_item_button)).setOnClickListener(new MoveFieldUpClickListener(this, v));
        ((ImageButton)v.findViewById(R.id.down_item_button)).setOnClickListener(new MoveFieldDownClickListener(this, v));

        ((ImageButton)v.findViewById(R.id.insert_item_button)).setOnClickListener(new ItemAnimateClickListener(this, v));
        
        // A row tag of 0 means the field has no stored item yet; loaded rows overwrite it with
        // their _id. The hide button's tag holds the visibility as a string, "1" for a new row.
        v.setTag(0);

        itemsLayout.addView(v, insertPosition);
        return v;
    }

    static void skipLockForPicker(SafeboxTemplateEditActivity activity) {
        activity.skipLock = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logIfEnabled("SafeboxGroupEditActivity.onActivityResult() requestCode=" + requestCode + " resultCode=" + resultCode);

        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // Request code 2 is the icon picker; only an OK result changes the template's
                    // icon.
                    template.setIconId(headerIconPicker.handleResult(data));
                }
                break;
        }
        
        // Cleared after every returning result, so the lock timer works again on the next pause.
        skipLock = false;
    }

    public void onClick(View view) {
        VibrationHelper.vibrateShort(this.getApplicationContext());

        Logger.logIfEnabled("SafeboxGroupEditActivity.onClick()");

        switch (view.getId()) {
            case R.id.topbar_save_button:
                new SaveTemplateTask(this,this).execute();
                break;
            case R.id.add_field_button:
                // The new row is appended at the end, then fades from 0.2 to 0.8 alpha while
                // growing vertically from zero to full height over 500 ms with accelerating speed.
                View addedView = addItemView(itemsLayout.getChildCount());

                AnimationSet fadeInScaleIn = new AnimationSet(false);
                fadeInScaleIn.addAnimation(new AlphaAnimation(0.2f, 0.8f));
                fadeInScaleIn.addAnimation(new ScaleAnimation(1, 1, 0, 1));
                fadeInScaleIn.setDuration(500);
                fadeInScaleIn.setInterpolator(new AccelerateInterpolator());
                addedView.startAnimation(fadeInScaleIn);
                break;
        }
    }

    @SuppressWarnings("unchecked")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings.restoreState(this, savedInstanceState);
        setContentView(R.layout.safebox_template_edit);

        // A missing extra defaults to 1; 0 means a new template and any positive id is loaded from
        // the database.
        int templateId = this.getIntent().getIntExtra("groupId", 1);

        Logger.logIfEnabled("SafeboxGroupEditActivity.onCreate(): templateId=" + templateId);

        try {
            iconIds = new Integer[]{R.drawable.ic_icon_locked, R.drawable.ic_icon_unlocked};

            if (templateId == 0) {
                ((TextView) findViewById(R.id.topbar_title)).setText(getResources().getString(R.string.safebox_template_add_title));
            } else {
                ((TextView) findViewById(R.id.topbar_title)).setText(getResources().getString(R.string.safebox_template_edit_title));
            }

            fieldTypeAdapter = ArrayAdapter.createFromResource(this, R.array.safebox_field_types, android.R.layout.simple_spinner_item);
            fieldTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            ((ImageButton) findViewById(R.id.topbar_save_button)).setOnClickListener(this);

            ((Button) findViewById(R.id.add_field_button)).setOnClickListener(this);

            itemsLayout = (LinearLayout) findViewById(R.id.items_layout);

            if (templateId > 0) {
                // Update template
                template = Template.getTemplate(templateId);
                // The cursor's rows are read one after another, one per loop pass, with moveToNext
                // stepping forward.
                Cursor itemsCursor = Template.getItems(template.getId(), false);

                for (int i = 0; i < itemsCursor.getCount(); ++i) {

                    View v = addItemView(itemsLayout.getChildCount());
                    v.setTag(itemsCursor.getInt(itemsCursor.getColumnIndex("_id")));

                    try {
                        ((EditText) v.findViewById(R.id.item_title)).setText(SafeboxDatabase.getCipher().decryptToString(itemsCursor.getBlob(itemsCursor.getColumnIndex("title"))));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    ((Spinner) v.findViewById(R.id.item_type)).setSelection(itemsCursor.getInt(itemsCursor.getColumnIndex("type")) - 1);

                    int visibility = itemsCursor.getInt(itemsCursor.getColumnIndex("visibility"));

                    // The visibility is kept as a string tag, the same form the new-row default
                    // uses, and also picks the matching icon.
                    v.findViewById(R.id.hide_item_button).setTag(String.valueOf(visibility));
                    ((ImageButton) v.findViewById(R.id.hide_item_button)).setImageResource(iconIds[visibility]);

                    itemsCursor.moveToNext();
                }
                itemsCursor.close();
            } else {
                // Create new template
                template = new Template();
            }

            ((TextView) findViewById(R.id.group_title)).setText(template.getTitle());
            ((TextView) findViewById(R.id.group_description)).setText(template.getDescription());

            headerIconPicker = new IconPicker(this, findViewById(R.id.header_icon_layout), template.getIconId(), new TemplateIconSelectorCallback(this));
        } catch (Exception ex) {
            // A half-built screen could save a broken template, so any failure closes it.
            ex.printStackTrace();
            // Any failure while building the screen closes it rather than leaving it half filled.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) SafeboxDelayLocker.cancelLockTimer(this.getApplicationContext());

        // Null when onCreate failed before the picker was made.
        if (headerIconPicker != null) headerIconPicker.clearCache();

        // A garbage collection is requested after the picker's cache is released.
        System.gc();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (!skipLock) SafeboxDelayLocker.startLockTimer(this.getApplicationContext());

        super.onPause();
    }

    @Override
    protected void onResume() {
        SafeboxDelayLocker.cancelLockTimer(this.getApplicationContext());
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.logIfEnabled("SafeboxGroupEditActivity.onSaveInstanceState()");
        AppSettings.saveState(outState);
        super.onSaveInstanceState(outState);
    }
}
