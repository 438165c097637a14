/*
 * Receives the directory chosen in a file selector and asks for a file name before saving a value
 * as text. It shows a dialog with the path and a default name, which is the given title plus
 * ".txt". Cancel goes to CancelClickListener and OK to SaveOkClickListener, which writes the
 * content into that directory. Both listeners keep this object to reach the activity.
 */
package com.calbetro.safebox;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calbetro.utils.FileSelectorCallback;
import com.calbetro.utils.VibrationHelper;

import java.io.File;

final class SaveFileCallback implements FileSelectorCallback
{
	final SafeboxCardViewActivity activity;
	private final String title;
	private final String content;

	SaveFileCallback(final SafeboxCardViewActivity activity, final String title, final String content)
	{
		this.activity = activity;
		this.title = title;
		this.content = content;
	}

	/* (non-Javadoc)
	 * @see com.calbetro.utils.FileSelectorCallback#onCancelled()
	 */
	@Override
	public void onCancelled()
	{
		VibrationHelper.vibrateShort(this.activity.getApplicationContext());
	}

	/* (non-Javadoc)
	 * @see com.calbetro.utils.FileSelectorCallback#onFileSelected(java.io.File)
	 */
	@Override
	public void onFileSelected(File file)
	{
		// Each outcome of the selector, a cancel or a choice, gives the same short vibration.
		VibrationHelper.vibrateShort(this.activity.getApplicationContext());

		LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with no parent because the dialog holds it as its view.
		View layout = inflater.inflate(R.layout.input_filename, null);

		((TextView) layout.findViewById(R.id.path)).setText(file.getPath());
		((EditText) layout.findViewById(R.id.filename)).setText(this.title.concat(".txt"));

		// The buttons come from the layout, not from the dialog, so each listener must close the
		// dialog itself.
		AlertDialog messageDialog = new AlertDialog.Builder(this.activity).create();
		messageDialog.setTitle(R.string.file_name);
		messageDialog.setView(layout);

		Button cancelButton = (Button) layout.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new CancelClickListener(this, messageDialog));
		Button okButton = (Button) layout.findViewById(R.id.ok_button);
		// The selected File is passed as the directory. The listener reads the name from the
		// layout when clicked, so edits in the dialog count.
		okButton.setOnClickListener(new SaveOkClickListener(this, messageDialog, file, layout, this.content));
		messageDialog.show();
	}
}
