/*
 * Lists the stored templates through a FolderAdapter over a shared list of FileItem objects.
 * reloadTemplates recycles old thumbnails, clears the list, reads every row from
 * Template.getGroups(false), and decrypts each thumbnail, title and description. It then sorts the
 * list with the adapter's comparator and refreshes the view. The add button opens the edit screen
 * with groupId 0, and an OK result from that screen triggers a reload. Tapping an item opens an
 * action menu with edit (1) and delete (2), handled by TemplateMenuListener. The options menu
 * opens preferences or a sort dialog.
 */
package com.calbetro.safebox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.FileItem;
import com.calbetro.safebox.utils.FolderAdapter;
import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.safebox.utils.SafeboxDelayLocker;
import com.calbetro.safebox.utils.Template;
import com.calbetro.utils.ActionMenu;
import com.calbetro.utils.VibrationHelper;

import java.util.ArrayList;
import java.util.Collections;

public class SafeboxTemplatesListActivity extends ListActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Request code for the edit screen; only this code with an OK result causes a reload.
     */
    private final static int TEMPLATE_EDIT = 1;

    private FolderAdapter templatesAdapter;
    /**
     * The same list object is handed to the adapter, so clearing and refilling it here, followed
     * by notifyDataSetChanged, updates the screen.
     */
    private ArrayList templates;

    AlertDialog.Builder sortDialogBuilder;

    final void reloadTemplates() {

        // Bitmaps of the items about to be dropped are recycled before the list is cleared, then a
        // garbage collection is requested.
        for (FileItem fi : (ArrayList<FileItem>) templates) {
            if (fi.getThumbnail() != null) {
                fi.getThumbnail().recycle();
            }
        }

        System.gc();

        templates.clear();
        // The sort mode is refreshed from settings before the list is rebuilt and sorted with the
        // adapter's comparator.
        templatesAdapter.setSortMode(AppSettings.getGroupsSortOrder());

        Cursor itemsCursor = null;

        try {
            itemsCursor = Template.getGroups(false);
            // A fresh cursor sits before its first row, so it is moved onto it before the loop
            // reads by position.
            itemsCursor.moveToFirst();

            for (int i = 0; i < itemsCursor.getCount(); ++i) {
                templates.add(
                        new FileItem(itemsCursor.getInt(itemsCursor.getColumnIndex("_id")),
                                itemsCursor.getInt(itemsCursor.getColumnIndex("icon_id")),
                                SafeboxDatabase.getCipher().decryptBytes(itemsCursor.getBlob(itemsCursor.getColumnIndex("thumbnail"))),
                                SafeboxDatabase.getCipher().decryptToString(itemsCursor.getBlob(itemsCursor.getColumnIndex("title"))),
                                SafeboxDatabase.getCipher().decryptToString(itemsCursor.getBlob(itemsCursor.getColumnIndex("description")))));

                itemsCursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (itemsCursor != null) itemsCursor.close();
        }

        // Sorting happens after loading, so list positions match what the adapter shows.
        Collections.sort(templates, templatesAdapter.comparator);

        ((ArrayAdapter) getListAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logIfEnabled("SafeboxTemplatesListActivity.onActivityResult");

        if (requestCode == TEMPLATE_EDIT && resultCode == Activity.RESULT_OK) {
            reloadTemplates();
        }
    }

    public void onClick(View view) {
        Logger.logIfEnabled("SafeboxTemplatesListActivity.onClick()");

        VibrationHelper.vibrateShort(this.getApplicationContext());

        switch (view.getId()) {
            case R.id.topbar_add_button:
                // A groupId of 0 makes the edit screen create a new template.
                startActivityForResult(new Intent(this, SafeboxTemplateEditActivity.class).putExtra("groupId", 0), TEMPLATE_EDIT);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings.restoreState(this, savedInstanceState);
        setContentView(R.layout.safebox_templates);

        Logger.logIfEnabled("SafeboxTemplatesListActivity.onCreate()");

        try {
            ((TextView) findViewById(R.id.topbar_title)).setText(getResources().getString(R.string.safebox_list_templates_title));

            ((ImageButton) findViewById(R.id.topbar_add_button)).setOnClickListener(this);

            // The list has to exist before the adapter is built on it and before reloadTemplates
            // fills it.
            templates = new ArrayList();

            templatesAdapter = new FolderAdapter(this, templates, AppSettings.getGroupsSortOrder());
            setListAdapter(templatesAdapter);

            this.getListView().setOnItemClickListener(this);

            this.getListView().setDivider(null);

            reloadTemplates();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.safebox_templateslist_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        Logger.logIfEnabled("SafeboxTemplatesListActivity.onDestroy()");

        if (isFinishing()) SafeboxDelayLocker.cancelLockTimer(this.getApplicationContext());

        super.onDestroy();
    }

    public void onItemClick(AdapterView parent, final View view, int position, long id) {
        VibrationHelper.vibrateShort(this.getApplicationContext());

        // The click position indexes the sorted list directly, which is the same list the adapter
        // displays.
        final FileItem group = (FileItem) templates.get(position);
        ActionMenu actionMenu = new ActionMenu(this);
        actionMenu.addItem(getResources(), R.string.edit, R.drawable.ic_menu_edit, 1);
        actionMenu.addItem(getResources(), R.string.delete, R.drawable.ic_menu_trash, 2);
        actionMenu.setCallback(new TemplateMenuListener(this, group));
        // The menu dialog is titled with the tapped template's name.
        actionMenu.buildDialog(group.getName()).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        VibrationHelper.vibrateShort(this.getApplicationContext());

        switch (item.getItemId()) {
            case R.id.settings:
                startActivity(new Intent(SafeboxTemplatesListActivity.this, SafeboxPreferencesActivity.class));
                break;
            case R.id.sort:
                AlertDialog.Builder dialog = new AlertDialog.Builder(SafeboxTemplatesListActivity.this);
                String[] sorts = getResources().getStringArray(R.array.safebox_listsort);
                dialog.setTitle(R.string.sort);
                // The dialog opens with the current sort order already checked.
                dialog.setSingleChoiceItems(sorts, AppSettings.getGroupsSortOrder(), new TemplateSortChoiceListener(this));
                dialog.show();
                break;
            default:
                // Returning false leaves unknown menu items to other handlers.
                return false;
        }

        return true;
    }

    @Override
    protected void onPause() {
        Logger.logIfEnabled("SafeboxTemplatesListActivity.onPause()");
        // This screen has no skip flag, so the lock timer is started on every pause.
        SafeboxDelayLocker.startLockTimer(this.getApplicationContext());
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.logIfEnabled("SafeboxTemplatesListActivity.onResume()");
        SafeboxDelayLocker.cancelLockTimer(this.getApplicationContext());
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.logIfEnabled("SafeboxTemplatesListActivity.onSaveInstanceState()");
        AppSettings.saveState(outState);
        super.onSaveInstanceState(outState);
    }
}
