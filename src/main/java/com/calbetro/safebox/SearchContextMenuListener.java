/*
 * Carries out the action picked from a search result's context menu. Action 1 puts the item on the
 * clipboard panel and holds its row out of the results. Action 2 asks before deleting the item,
 * action 3 opens the folder holding it and closes the search, action 4 opens its card, and action
 * 5 opens it as a file. Any other action code only vibrates.
 */
package com.calbetro.safebox;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.calbetro.safebox.utils.ActionMessage;
import com.calbetro.safebox.utils.Card;
import com.calbetro.safebox.utils.FileItem;
import com.calbetro.safebox.utils.SafeboxFile;
import com.calbetro.utils.ActionMenuCallback;
import com.calbetro.utils.VibrationHelper;

import java.util.Collections;

final class SearchContextMenuListener implements ActionMenuCallback {
    /**
     * Supplies the list position of the long-pressed row.
     */
    private final AdapterView.AdapterContextMenuInfo menuInfo;
    private final FileItem item;
    final SafeboxSearchActivity activity;

    SearchContextMenuListener(SafeboxSearchActivity activity, FileItem item, AdapterView.AdapterContextMenuInfo menuInfo) {
        this.activity = activity;
        this.item = item;
        this.menuInfo = menuInfo;
    }

    @Override
    public final void onAction(int action) {
        Integer folderId = null;
        VibrationHelper.vibrateShort(activity.getApplicationContext());
        switch (action) {
            case 1: {
                activity.clipboardPanel.storeClipboard(new ActionMessage(this.item.getType(), this.item.getId()));
                // The row's result is looked up by its menu position before the list is changed.
                FileItem fileItem = activity.results.get(this.menuInfo.position);
                // Only one result is held out at a time, so a previously held one goes back into
                // the list first; SearchResultsCallback.onCancel later puts the held one back.
                if (activity.selectedResult != null) {
                    activity.results.add(activity.selectedResult);
                }
                activity.results.remove(fileItem);
                activity.selectedResult = fileItem;
                // Re-sorting with the adapter's comparator restores the list order after the add
                // and the remove.
                Collections.sort(activity.results, activity.resultAdapter.comparator);
                ((ArrayAdapter<?>) activity.getListAdapter()).notifyDataSetChanged();
                break;
            }
            case 2: {
                activity.builder = new AlertDialog.Builder(activity);
                // Types 4 and 5 get the file deletion title, and every other type gets the card
                // deletion title.
                if (this.item.getType() != 4 && this.item.getType() != 5) {
                    activity.builder.setTitle(R.string.delete_card);
                } else {
                    activity.builder.setTitle(R.string.delete_file);
                }
                activity.builder.setMessage(activity.getResources().getString(R.string.are_you_sure_to_detele).concat(" '").concat(String.valueOf(this.item.getName())).concat("'?"))
                        .setPositiveButton(R.string.yes, new DeleteItemConfirmListener(this, item))
                        .setNegativeButton(R.string.no, null).show();

                break;
            }
            case 3: {
                // Types 2 and 3 are looked up as cards and use the card's folder, while types 4
                // and 5 are loaded as files.
                if (this.item.getType() == 2 || this.item.getType() == 3) {
                    Card card = Card.getCard(this.item.getId());
                    if (card != null) {
                        folderId = card.getFolderId();
                    }
                } else if (this.item.getType() == 4 || this.item.getType() == 5) {
                    SafeboxFile sf = SafeboxFile.loadFile(this.item.getId());

                    if (sf != null) {
                        // A negative folder id on a file stands for the card it belongs to,
                        // negated. For example, -7 loads card 7 and uses that card's folder.
                        if (sf.getFolderId() >= 0) {
                            folderId = sf.getFolderId();
                        } else {
                            Card card = Card.getCard(-sf.getFolderId());
                            if (card != null) {
                                folderId = card.getFolderId();
                            }
                        }
                    }
                }
                // If no folder is found, nothing is opened, but the search screen still finishes.
                if (folderId != null) {
                    activity.startActivity(new Intent(activity.getApplicationContext(), SafeboxFoldersListActivity.class).putExtra("folderId", folderId)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                }

                activity.finish();
                break;
            }
            case 4: {
                // For types 2 and 3 the item id is the card id itself. For type 5, only a file
                // attached to a card (negative folder id) leads to a card, and type 4 never opens
                // one.
                if (this.item.getType() == 2 || this.item.getType() == 3) {
                    folderId = this.item.getId();
                } else if (this.item.getType() == 5) {
                    SafeboxFile sf = SafeboxFile.loadFile(this.item.getId());
                    if (sf != null && sf.getFolderId() < 0) {
                        folderId = -sf.getFolderId();
                    }
                }
                if (folderId != null) {
                    // Request code 1 routes the card screen's result back to this activity.
                    activity.startActivityForResult(new Intent(activity, SafeboxCardViewActivity.class)
                            .putExtra("cardId", folderId), 1);
                }
                break;
            }
            case 5: {
                Integer fileId = this.item.getId();
                // Any item type is opened here by its id as a file, with no type check.
                activity.startActivityForResult(new Intent(activity, SafeboxFileViewActivity.class)
                        .putExtra("fileId", fileId), 1);
                break;
            }
        }
    }
}
