/*
 * Builds and shows the About dialog when its preference is clicked, and wires the dialog's send,
 * OK and credits buttons to their own listeners. Each listener gets this object back and reaches
 * the preferences activity through it.
 */
package com.calbetro.safebox;

import android.app.Dialog;
import android.preference.Preference;
import android.text.Html;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

final class AboutPreferenceListener implements Preference.OnPreferenceClickListener {
	final SafeboxPreferencesActivity activity;
	
	AboutPreferenceListener(final SafeboxPreferencesActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final boolean onPreferenceClick(Preference preference) {
	  	final Dialog dialog = new Dialog(activity, R.style.AboutDialogTheme);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		dialog.setContentView(R.layout.about);
	    TextView text = (TextView) dialog.findViewById(R.id.text);
	
	    // The string resource holds HTML markup, so Html.fromHtml turns it into styled text before
	    // it is shown.
	    text.setText(Html.fromHtml(activity.getString(R.string.about_dialog_text)));
		
		Button button = (Button) dialog.findViewById(R.id.send_button);
		button.setOnClickListener(new SendFeedbackButtonListener(this,dialog));

		button = (Button) dialog.findViewById(R.id.ok_button);
		button.setOnClickListener(new AboutOkButtonListener(this,dialog));

		button = (Button) dialog.findViewById(R.id.credits_button);
		button.setOnClickListener(new CreditsButtonListener(this));
		dialog.setCancelable(true);
		dialog.show();
		// Returning false reports the click as not handled, so the preference's default click
		// behavior still runs.
		return false;
	}
}
