/*
 * Deletes a search result after confirmation and then reruns the search so the list reflects the
 * deletion.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.safebox.utils.Card;
import com.calbetro.safebox.utils.FileItem;
import com.calbetro.safebox.utils.SafeboxFile;
import com.calbetro.utils.VibrationHelper;

final class DeleteItemConfirmListener implements DialogInterface.OnClickListener {
    final SearchContextMenuListener contextMenu;
    private final FileItem item;

    DeleteItemConfirmListener(SearchContextMenuListener contextMenu, FileItem item) {
        this.contextMenu = contextMenu;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        VibrationHelper.vibrateShort(contextMenu.activity.getApplicationContext());
        dialog.dismiss();
        // Types 4 and 5 are stored as files and are removed by id through SafeboxFile; every other
        // type is removed as a card.
        if (this.item.getType() == 4 || this.item.getType() == 5) {
            SafeboxFile.deleteFile(this.item.getId());
        } else {
            Card.deleteCard(this.item.getId());
        }
        // The activity is passed both as the search owner and as the context for the progress
        // dialog.
        new SearchTask(contextMenu.activity, contextMenu.activity).execute();
    }
}
