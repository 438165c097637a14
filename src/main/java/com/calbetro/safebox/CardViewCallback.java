/*
 * Reacts to the clipboard panel on the card screen. A cancel or a paste always ends by redrawing
 * the file list. A paste moves the file only for the accepted action and types, and then empties
 * the clipboard and marks the result as changed.
 */
package com.calbetro.safebox;

import android.app.Activity;

import com.calbetro.safebox.utils.ActionMessage;
import com.calbetro.safebox.utils.ClipboardCallback;
import com.calbetro.safebox.utils.SafeboxFile;

final class CardViewCallback implements ClipboardCallback
{
	final SafeboxCardViewActivity activity;

	CardViewCallback(final SafeboxCardViewActivity base)
	{
		activity = base;
	}

	@Override
	public void onCancel()
	{
		this.activity.setResult(Activity.RESULT_OK);
		this.activity.showFiles();
	}

	@Override
	public void onPaste(ActionMessage message)
	{
		// Only action 1 with type 4 or 5 is moved to this card's cardId. Any other message leaves
		// the clipboard unchanged, and the list is only redrawn.
		if (message.getAction() == 1)
		{
			if (message.getType() == 4 || message.getType() == 5)
			{
				SafeboxFile.moveToShortcut(message.getId(), this.activity.cardId);
				this.activity.clipboardPanel.clearClipboard();
				this.activity.setResult(Activity.RESULT_OK);
			}
		}
		this.activity.showFiles();
	}
}
