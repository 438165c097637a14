package com.calbetro.safebox;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.calbetro.utils.VibrationHelper;

final class UnlockConfirmListener implements DialogInterface.OnClickListener {
	final SafeboxLockActivity activity;
	
	UnlockConfirmListener(final SafeboxLockActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		VibrationHelper.vibrateShort(activity.getApplicationContext());
		dialog.dismiss();
		// The lock screen closes with RESULT_OK, and SafeboxActivity is brought to the top
		// with finishFlag, clearing the activities above it.
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
		Intent intent = new Intent(activity.getApplicationContext(), SafeboxActivity.class).putExtra("finishFlag", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
}
