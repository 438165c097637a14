package com.calbetro.safebox;

import android.content.DialogInterface;
import android.content.Intent;

import com.calbetro.utils.VibrationHelper;

/**
 * Opens the separate pro app's main activity when the dialog button is clicked, then finishes the
 * current activity.
 */
final class UpgradeClickListener implements DialogInterface.OnClickListener {
	
	final SafeboxActivity activity;
	
	UpgradeClickListener(SafeboxActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		VibrationHelper.vibrateShort(activity);
		dialog.dismiss();
		// startActivity throws ActivityNotFoundException when no installed app has that component;
		// it is caught and logged.
		try {
			activity.startActivity(new Intent(Intent.ACTION_MAIN)
					.setClassName("com.calbetro.safeboxpro", 
							"com.calbetro.safeboxpro.SafeboxActivity"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs whether or not the launch worked, so the activity closes even when the pro app is
		// absent.
		activity.finish();
	}
}
