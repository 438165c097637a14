/*
 * Saves the card being edited in the background and then closes the editor. The title and
 * description are read from the form into the card, which is inserted or updated. Then each value
 * row is compared with its stored, decrypted value, and only changed rows are inserted or updated
 * in safebox_values. A non-cancelable progress dialog shows during the work, and onPostExecute
 * acts on the code that saveCard returns.
 */
package com.calbetro.safebox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calbetro.safebox.utils.Card;
import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.safebox.utils.Template;
import com.calbetro.utils.IconToast;

final class SaveCardTask extends AsyncTask
{
	final SafeboxCardEditActivity activity;
	private Context context;
	private ProgressDialog progressDialog;

	public SaveCardTask(final SafeboxCardEditActivity activity, final Context context)
	{
		this.activity = activity;
		this.context = context;
		// The dialog is created here but shown only by the first progress update, which the user
		// cannot cancel.
		this.progressDialog = new ProgressDialog(this.context);
		this.progressDialog.setCancelable(false);
	}

	/**
	 * Returns 1 when the title is empty and nothing was written, 2 when the card itself could not
	 * be stored and no value was written, otherwise 0. onPostExecute relies on exactly these codes.
	 */
	private Integer saveCard()
	{
		// The message goes to onProgressUpdate on the UI thread, which shows the dialog.
		publishProgress(new String[] { activity.getResources().getString(R.string.save_in_progress) });
		this.activity.card.setTitle(((EditText) this.activity.findViewById(R.id.card_title)).getText().toString());
		this.activity.card.setDescription(((EditText) this.activity.findViewById(R.id.card_description)).getText().toString());
		if (!TextUtils.isEmpty(this.activity.card.getTitle()))
		{
			try
			{
				// Сохранить метаданные
				if (this.activity.card.getId() == 0)
				{
					this.activity.card.setId(Card.insertCard(this.activity.card));
				}
				else
				{
					Card.updateCard(this.activity.card);
				}
			}
			catch (Exception e)
			{
				// A failed metadata save stops here, so no value is written under a wrong id.
				e.printStackTrace();
				return Integer.valueOf(2);
			}
			// Сохранить значения
			LinearLayout itemsLayout = (LinearLayout) this.activity.findViewById(R.id.items_layout);
			int childrenCount = itemsLayout.getChildCount();
			for (int i = 0; i < childrenCount; i++)
			{
				View child = itemsLayout.getChildAt(i);
				// Each row's tag_id must hold a numeric item id.
				int itemId = Integer.valueOf(child.getTag(R.id.tag_id).toString());
				EditText editText = (EditText) child.findViewById(R.id.item_value);
				String dataValue;
				// A tag on the edit field holds the real hidden value; otherwise the typed text is
				// saved.
				if (editText.getTag() == null)
				{
					dataValue = editText.getEditableText().toString();
				}
				else
				{
					dataValue = editText.getTag().toString();
				}
				int cardId = this.activity.card.getId();
				ContentValues v = new ContentValues();
				Long modified = System.currentTimeMillis();
				boolean shouldUpdate = true;
				byte[] rawData = Template.getValue(cardId, itemId);
				// With no stored row the current value counts as "", so an empty field on a new
				// row equals it.
				String currentValue = rawData != null ? SafeboxDatabase.getCipher().decryptToString(rawData) : "";
				// && binds before ||. For example, no row and empty input gives "" equals "", so
				// nothing is written. A stored "x" cleared to "" is updated with the encrypted
				// empty string.
				if (rawData == null && !TextUtils.isEmpty(dataValue) || !dataValue.equals(currentValue))
				{
					String logmsg = "SafeboxTemplate.updateValue() cardId=" + cardId + " itemId=" + itemId;
					Logger.logIfEnabled(logmsg);
					v.put("value", SafeboxDatabase.getCipher().encryptString(dataValue));
					v.put("modified", modified);
					// This is the same test as the first half of the condition above; only a row
					// that does not exist yet gets its key columns and an insert.
					if (rawData == null && !TextUtils.isEmpty(dataValue))
					{
						v.put("card_id", cardId);
						v.put("item_id", itemId);
						shouldUpdate = false;
					}
					if (shouldUpdate)
					{
						SafeboxDatabase.getDatabase().update("safebox_values", v, "card_id=? and item_id=?", new String[]
							{ String.valueOf(cardId), String.valueOf(itemId) });
					}
					else
					{
						SafeboxDatabase.getDatabase().insert("safebox_values", "value", v);
					}
				}
			}
		}
		else
		{
			return Integer.valueOf(1);
		}
		return Integer.valueOf(0);
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		return saveCard();
	}

	@Override
	protected void onPostExecute(Object result)
	{
		Integer r = (Integer) result;
		super.onPostExecute(r);
		this.progressDialog.dismiss();
		// Result 1 means the title was empty: warn and stay; 2 means the card was not stored: an
		// error, and stay. Any other result closes the editor with RESULT_OK.
		if (r.intValue() == 1)
		{
			IconToast.showWarning(this.context, R.string.forget_to_specify_card_title);
		}
		else if (r.intValue() == 2)
		{
			IconToast.showError(this.context, R.string.unknown_error);
		}
		else
		{
			this.activity.setResult(Activity.RESULT_OK);
			this.activity.finish();
		}
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Object... values)
	{
		// publishProgress got a String[] as its whole varargs array, so the cast to String[]
		// holds.
		String[] v = (String[]) values;
		super.onProgressUpdate(v);
		// The dialog is shown on the first progress update only; later updates change just its
		// text.
		if (!this.progressDialog.isShowing()) this.progressDialog.show();
		this.progressDialog.setMessage(v[0]);
	}
}
