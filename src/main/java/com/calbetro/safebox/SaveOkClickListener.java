/*
 * Writes the given content to a file named in the dialog, inside the chosen directory, when OK is
 * pressed. It closes the dialog first, then shows a toast on success or an error popup if creating
 * or writing the file throws.
 */
package com.calbetro.safebox;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.calbetro.utils.IconToast;
import com.calbetro.utils.PopupDialogs;
import com.calbetro.utils.VibrationHelper;

import java.io.File;
import java.io.FileOutputStream;

final class SaveOkClickListener implements View.OnClickListener
{
	final SaveFileCallback parent;
	private final AlertDialog dialog;
	private final File directory;
	private final View view;
	private final String content;

	SaveOkClickListener(final SaveFileCallback parent,
			final AlertDialog dialog,
			final File directory,
			final View view,
			final String content)
	{
		this.parent = parent;
		this.dialog = dialog;
		this.directory = directory;
		this.view = view;
		this.content = content;
	}

	@Override
	public void onClick(View v)
	{
		VibrationHelper.vibrateShort(this.parent.activity.getApplicationContext());

		this.dialog.dismiss();
		try
		{
			String fileName = ((EditText) this.view.findViewById(R.id.filename)).getText().toString();
			// The name is taken as typed; an existing file of that name is overwritten.
			File file = new File(this.directory, fileName);
			FileOutputStream out = null;
			try
			{
				out = new FileOutputStream(file);
				// getBytes uses the platform default charset.
				out.write(this.content.getBytes());
				IconToast.showFileCreated(this.parent.activity);
			}
			finally
			{
				// The stream is closed even when the write fails; an error from close also reaches
				// the catch below.
				if (out != null)
				{
					out.close();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			PopupDialogs.showError(this.parent.activity, R.string.cant_create_file);
		}
	}
}
