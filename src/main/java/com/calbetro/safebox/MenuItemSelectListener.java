/*
 * Carries out the menu entry chosen for a card value row. The id selects the action: 100 copies,
 * 700 shares, 200 reveals the hidden value, 300–398 dials, 400–498 opens a link and 500 saves to a
 * file. For the dial and link ranges, the part of the text comes from the activity arrays that
 * ItemMenuClickListener filled for the same menu.
 */
package com.calbetro.safebox;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import com.calbetro.utils.ActionMenuCallback;
import com.calbetro.utils.IconToast;

final class MenuItemSelectListener implements ActionMenuCallback
{
	final ItemMenuClickListener parent;
	private final View view;
	private final String text;
	private final String title;

	MenuItemSelectListener(final ItemMenuClickListener parent, final String text, final View view, final String title)
	{
		this.parent = parent;
		this.text = text;
		this.view = view;
		this.title = title;
	}

	@Override
	public void onAction(int index)
	{
		if (index == 100)
		{
			ClipboardManager clipboard = (ClipboardManager) this.parent.activity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// This uses the older android.text.ClipboardManager, which stores plain text.
			clipboard.setText(this.text);
		}
		else if (index == 700)
		{
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, this.text);

			// The flag on the activity is set before the chooser starts (request code 3).
			this.parent.activity.keepUnlocked = true;
			this.parent.activity.startActivityForResult(Intent.createChooser(share, this.parent.activity.getString(R.string.share)),
				3);
		}
		else if (index == 200)
		{
			this.parent.activity.showInvisibleItem(this.view);
		}
		else if (index >= 300 && index < 399)
		{
			try
			{
				Intent dial = new Intent(Intent.ACTION_VIEW)
						.setData(Uri.parse("tel:" + this.parent.activity.tagNames[index - 300].trim()));
				this.parent.activity.startActivity(dial);
			}
			catch (Exception e)
			{
				// No handling app, or an index beyond tagNames: the trace is printed and the user told.
				e.printStackTrace();
				IconToast.showError(this.parent.activity, R.string.unknown_error);
			}
		}
		else if (index >= 400 && index < 499)
		{
			String link = this.parent.activity.tagValues[index - 400].trim();
			if (!link.matches("^(http://.+)|(https://.+)") && !link.matches("^mailto:.+"))
			{
				if (link.matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"))
				{
					link = "mailto:" + link;
				}
				else
				{
					link = "http://" + link;
				}
			}
			try
			{
				// A failure to start the view activity shows an error toast, and this branch
				// prints no trace.
				Intent uri = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(link));
				this.parent.activity.startActivity(uri);
			}
			catch (Exception e)
			{
				IconToast.showError(this.parent.activity, R.string.unknown_error);
			}
		}
		else if (index == 500)
		{
			// The suggested file name is "<card title> - <row title>"; SaveFileCallback then adds
			// ".txt".
			String name = ((TextView) (this.parent.activity.findViewById(R.id.card_title)))
					.getText()
					.toString();

			this.parent.activity.selectDirectory(
				name.concat(" - ").concat(this.title), this.text);
		}
	}
}
