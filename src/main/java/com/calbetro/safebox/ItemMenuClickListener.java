/*
 * Builds the action menu for one value row of a card when the row is tapped. It reads the row's
 * type from its tag, takes the real text, which is hidden when the invisible icon shows, and adds
 * menu entries by type. It also stores the split parts of the text in the activity's tagNames or
 * tagValues. MenuItemSelectListener gets the text, the row view and the title, and decodes the
 * chosen id, reading those same activity arrays.
 */
package com.calbetro.safebox;

import android.view.View;
import android.widget.TextView;

import com.calbetro.safebox.utils.Logger;
import com.calbetro.utils.ActionMenu;
import com.calbetro.utils.VibrationHelper;

final class ItemMenuClickListener implements View.OnClickListener
{
	final SafeboxCardViewActivity activity;

	ItemMenuClickListener(final SafeboxCardViewActivity base, final String title)
	{
		this.activity = base;
		this.title = title;
	}

	private final String title;

	@Override
	public void onClick(final View view)
	{
		VibrationHelper.vibrateShort(this.activity.getApplicationContext());

		// The type tag must hold a number; any other text makes Integer.valueOf throw.
		int itemType = Integer.valueOf(view.getTag(R.id.tag_type).toString());
		String logString = "SafeboxCardViewActivity.OnClickListener() itemType=" + itemType;
		Logger.logIfEnabled(logString);
		String text;
		// For a hidden value the row shows a mask, and the real text is kept in the value view's
		// tag.
		if (view.findViewById(R.id.item_invisible_icon).getVisibility() == View.VISIBLE)
		{
			text = view.findViewById(R.id.item_value).getTag().toString();
		}
		else
		{
			text = ((TextView) view.findViewById(R.id.item_value)).getText().toString();
		}

		ActionMenu menu = new ActionMenu(this.activity);
		// Every row gets copy (id 100) and share (id 700), whatever its type.
		menu.addItem(this.activity.getResources(), R.string.copy_to_clipboard, R.drawable.ic_menu_copy, 100);
		menu.addItem(this.activity.getResources(), R.string.share, R.drawable.ic_menu_share, 700);

		if (itemType == 6)
		{
			// The array is kept on the activity so the selection listener can map an id back to a
			// part. Part i gets id 300 + i; for example "111; 222" gives ids 300 and 301.
			this.activity.tagNames = text.split("[;,]");
			for (int i = 0; i < this.activity.tagNames.length; i++)
			{
				menu.addItem(this.activity.getResources(), this.activity.getApplicationContext().getResources().getString(
					R.string.call)
							+ ": " + this.activity.tagNames[i].trim(), R.drawable.ic_menu_phone, i + 300);
			}
		}
		else
		{
			if (itemType == 5)
			{
				// The same scheme with ids from 400: for example "a.com,b.com" gives 400 and 401.
				this.activity.tagValues = text.split("[;,]");
				for (int i = 0; i < this.activity.tagValues.length; i++)
				{
					menu.addItem(this.activity.getResources(), this.activity.getApplicationContext().getResources().getString(
						R.string.open)
							+ ": " + this.activity.tagValues[i].trim(), R.drawable.ic_menu_link, i + 400);
				}
			}
			else
			{
				// Only type 2 with non-empty text offers saving to a file (id 500).
				if (itemType == 2 && !text.equals(""))
				{
					menu.addItem(this.activity.getResources(), R.string.safe_to_file, R.drawable.ic_menu_restore, 500);
				}
			}
		}
		if (view.findViewById(R.id.item_invisible_icon).getVisibility() == View.VISIBLE)
		{
			// The reveal entry (id 200) is offered only while the value is still hidden.
			menu.addItem(this.activity.getResources(), R.string.show_hidden_value, R.drawable.ic_menu_unlock, 200);
		}

		MenuItemSelectListener listener = new MenuItemSelectListener(this, text, view, this.title);
		menu.setCallback(listener);
		menu.buildDialog(this.title).show();
	}
}
