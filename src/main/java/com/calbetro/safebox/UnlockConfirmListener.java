package com.calbetro.safebox;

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
		// Result -1 is RESULT_OK. The lock screen closes and SafeboxActivity is brought to the top
		// with finishFlag, clearing the activities above it.
		activity.setResult(-1);
		activity.finish();
		Intent intent = new Intent(activity.getApplicationContext(), SafeboxActivity.class).putExtra("finishFlag", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
}
