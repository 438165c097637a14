/*
 * Shows the donation reminder screen with the window behind blurred. The HTML text has tappable
 * links. The cancel button closes the screen and, if "don't show again" is ticked, first calls
 * AppSettings.hideDonateReminder. Like the other screens, it restores and saves AppSettings state,
 * starts the lock timer on pause, and cancels it on resume or when finishing.
 */
package com.calbetro.safebox;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.SafeboxDelayLocker;
import com.calbetro.safebox.utils.Logger;
import com.calbetro.utils.VibrationHelper;

public class SafeboxDonateActivity extends Activity implements View.OnClickListener {
	@Override
	public void onClick(View v) {
        VibrationHelper.vibrateShort(getApplicationContext());
        Logger.logIfEnabled("SafeboxDonateActivity.onClick()");

		switch (v.getId()) {
		case R.id.cancel_button:
		    // The checkbox is read only here, so leaving with the back key does not record the
		    // choice.
		    if (((CheckBox)findViewById(R.id.dont_show_again)).isChecked()) {
		    	AppSettings.hideDonateReminder();
		    }

			finish();
		    break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppSettings.restoreState(this, savedInstanceState);

        Logger.logIfEnabled("SafeboxDonateActivity.onCreate()");

        // The window flags are set before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

	    setContentView(R.layout.safebox_donate);

        ((TextView)findViewById(R.id.text)).setText(Html.fromHtml(getString(R.string.donate_text)), TextView.BufferType.SPANNABLE);
        ((TextView)findViewById(R.id.text)).setMovementMethod(LinkMovementMethod.getInstance());

		((Button)findViewById(R.id.cancel_button)).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
	    Logger.logIfEnabled("SafeboxDonateActivity.onDestroy()");

	    // Cancelled only when the screen is actually closing, not when the system destroys it in
	    // the background.
	    if (isFinishing()) SafeboxDelayLocker.cancelLockTimer(getApplicationContext());

	    super.onDestroy();
	}

	@Override
	protected void onPause() {
	    Logger.logIfEnabled("SafeboxDonateActivity.onPause()");

		SafeboxDelayLocker.startLockTimer(getApplicationContext());
		
	    super.onPause();
	}

	@Override
	protected void onResume() {
	    Logger.logIfEnabled("SafeboxDonateActivity.onResume()");

		SafeboxDelayLocker.cancelLockTimer(getApplicationContext());
		
	    super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    Logger.logIfEnabled("SafeboxDonateActivity.onSaveInstanceState()");

		AppSettings.saveState(outState);

	    super.onSaveInstanceState(outState);
	}
}
