/*
 * Shows and manages a one-slot clipboard of pending actions, kept as JSON in the default shared
 * preferences under folders_clipboard, with "{}" as the empty value. storeClipboard saves a
 * message and calls refresh, which sets up the paste button and, when AppSettings.isShowClipboard
 * allows it, a preview of the folder, file or card the message points to. A referenced item that
 * no longer exists clears the slot. The buttons are wired to ClipboardPasteListener and
 * ClipboardCancelListener, which use this panel's context and listener and clear the slot.
 */
package com.calbetro.safebox.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbetro.safebox.R;

public final class ClipboardPanel {
    Context                           context  = null;
    private View               panelView;
    private LinearLayout       contentView;
    /**
     * Static and reassigned by each constructor, so every panel shares them, and readClipboard
     * works only after at least one panel has been constructed.
     */
    private static SharedPreferences         preferences;
    private static SharedPreferences.Editor  preferencesEditor;
    /**
     * When null, the panel can only cancel: the paste button is hidden and no paste handler is
     * attached.
     */
    ClipboardCallback         listener = null;
    /**
     * When set, pasting is enabled only for messages whose type equals one of these values; null
     * allows any type.
     */
    private int[]              allowedFolderIds   = null;

    public ClipboardPanel(Context context, View view, ClipboardCallback listener, int[] allowedFolderIds) {
        this.context = context;
        panelView = view;
        this.listener = listener;
        this.allowedFolderIds = allowedFolderIds;

        contentView = (LinearLayout) panelView.findViewById(R.id.clipboard_content);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferencesEditor = preferences.edit();

        if (this.listener != null) ((Button) panelView.findViewById(R.id.clipboard_paste_button)).setOnClickListener(new ClipboardPasteListener(this));
        else ((Button) panelView.findViewById(R.id.clipboard_paste_button)).setVisibility(View.INVISIBLE);

        ((Button) panelView.findViewById(R.id.clipboard_cancel_button)).setOnClickListener(new ClipboardCancelListener(this));
    }

    /**
     * Returns the stored message, or one built from "{}" when the stored JSON is not valid.
     */
    public static ActionMessage readClipboard() {
        String json = preferences.getString("folders_clipboard", "{}");
        ActionMessage cb = new ActionMessage(json);
        if (!(cb.isValid())) cb = new ActionMessage("{}");
        return cb;
    }

    /**
     * A message with id 0 counts as empty, so the slot is reset and the panel hidden.
     */
    public final void refresh() {
        ActionMessage cb = readClipboard();
        if (cb.getId() == 0) {
            clearClipboard();
        } else {
            panelView.setVisibility(View.VISIBLE);

            boolean canAct = true;
            // For example, with allowedFolderIds {1, 4} a message of type 5 finds no match, canAct
            // stays false and paste is hidden; with a null listener the button is hidden whatever
            // the type.
            if (listener != null) {
                if (allowedFolderIds != null) {
                    canAct = false;
                    for (int allowedFolderId : allowedFolderIds) {
                        if (allowedFolderId == cb.getType()) {
                            canAct = true;
                            break;
                        }
                    }
                    if (!canAct) ((Button) panelView.findViewById(R.id.clipboard_paste_button)).setVisibility(View.INVISIBLE);
                    else ((Button) panelView.findViewById(R.id.clipboard_paste_button)).setVisibility(View.VISIBLE);
                } else {
                    ((Button) panelView.findViewById(R.id.clipboard_paste_button)).setVisibility(View.VISIBLE);
                }
            } else ((Button) panelView.findViewById(R.id.clipboard_paste_button)).setVisibility(View.INVISIBLE);

            // Action 1 shows the paste icon and label, and any other action shows copy; both go to
            // the same click handler.
            if (cb.getAction() == 1) {
                ((Button) panelView.findViewById(R.id.clipboard_paste_button)).setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_button_paste), null, null, null);
                ((Button) panelView.findViewById(R.id.clipboard_paste_button)).setText(R.string.paste);
            } else {
                ((Button) panelView.findViewById(R.id.clipboard_paste_button)).setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_button_copy), null, null, null);
                ((Button) panelView.findViewById(R.id.clipboard_paste_button)).setText(R.string.copy);
            }

            // With the preview setting off, only the content area collapses and the buttons stay.
            if (AppSettings.isShowClipboard()) {
                contentView.setVisibility(View.VISIBLE);
                ImageView folderIcon = (ImageView) panelView.findViewById(R.id.clipboard_folder_icon);
                ImageView icon = (ImageView) panelView.findViewById(R.id.clipboard_icon);
                ImageView iconInFolder = (ImageView) panelView.findViewById(R.id.clipboard_icon_in_folder);

                // Type 1 is shown as a folder icon with the folder's own icon inside it, using the
                // folder row's decrypted title and description.
                if (cb.getType() == 1) {
                    Cursor cursor = SafeboxFolder.queryFolder(cb.getId());
                    if (cursor.getCount() > 0) {
                        int iconId = cursor.getInt(cursor.getColumnIndex("icon_id"));

                        icon.setVisibility(View.GONE);
                        folderIcon.setVisibility(View.VISIBLE);
                        iconInFolder.setVisibility(View.VISIBLE);

                        IconStore.applyIcon(iconInFolder, iconId);

                        ((TextView) panelView.findViewById(R.id.clipboard_title)).setText(SafeboxDatabase.getCipher().decryptToString(cursor.getBlob(cursor.getColumnIndex("title"))));
                        ((TextView) panelView.findViewById(R.id.clipboard_description)).setText(SafeboxDatabase.getCipher().decryptToString(cursor.getBlob(cursor.getColumnIndex("description"))));

                    } else {
                        // A folder id that no longer resolves empties the clipboard, which also
                        // hides the panel.
                        clearClipboard();
                    }
                    cursor.close();
                } else if (cb.getType() == 4 || cb.getType() == 5) {
                    SafeboxFile file = SafeboxFile.loadFile(cb.getId());
                    if (file != null && file.hasSize()) {

                        folderIcon.setVisibility(View.GONE);
                        iconInFolder.setVisibility(View.GONE);
                        icon.setVisibility(View.VISIBLE);

                        IconStore.applyIcon(icon, file.getIconId());

                        ((TextView) panelView.findViewById(R.id.clipboard_title)).setText(file.getTitle());
                        ((TextView) panelView.findViewById(R.id.clipboard_description)).setText(file.getDescription());

                    } else {
                        clearClipboard();
                    }
                } else {
                    // Any other type is treated as a card; getCardCursor returns no row for
                    // deleted cards, which clears the clipboard.
                    Cursor cursor = Card.getCardCursor(cb.getId());
                    if (cursor.getCount() > 0) {

                        folderIcon.setVisibility(View.GONE);
                        iconInFolder.setVisibility(View.GONE);
                        icon.setVisibility(View.VISIBLE);

                        IconStore.applyIcon(icon, cursor.getInt(cursor.getColumnIndex("icon_id")));

                        ((TextView) panelView.findViewById(R.id.clipboard_title)).setText(SafeboxDatabase.getCipher().decryptToString(cursor.getBlob(cursor.getColumnIndex("title"))));

                        ((TextView) panelView.findViewById(R.id.clipboard_description)).setText(SafeboxDatabase.getCipher().decryptToString(cursor.getBlob(cursor.getColumnIndex("description"))));

                    } else {
                        clearClipboard();
                    }
                    cursor.close();
                }
            } else {
                contentView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Null or invalid messages are ignored and the current slot is kept; commit writes
     * synchronously, before refresh reads the value back.
     */
    public final void storeClipboard(ActionMessage cb) {
        if (cb == null || !cb.isValid()) return;

        preferencesEditor.putString("folders_clipboard", cb.toJson());
        preferencesEditor.commit();

        refresh();
    }

    public final void hide() {
        panelView.setVisibility(View.GONE);
    }

    /**
     * Resets the slot to "{}" and hides the panel; both button handlers rely on this hide.
     */
    public final void clearClipboard() {
        preferencesEditor.putString("folders_clipboard", "{}");
        preferencesEditor.commit();

        hide();
    }

    /**
     * An invalid stored value only hides the panel, without rewriting the preference.
     */
    public final void refreshIfPresent() {
        String json = preferences.getString("folders_clipboard", "{}");
        ActionMessage cb = new ActionMessage(json);
        if (cb.isValid()) refresh();
        else hide();

    }
}
