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
import com.calbetro.safebox.utils.AutoLock;
import com.calbetro.safebox.utils.DebugLog;
import com.calbetro.utils.InteractionTracker;

/**
 * Donation prompt; closing it can turn the reminder off for good.
 */
public class SafeboxDonateActivity extends Activity implements View.OnClickListener {
	@Override
	public void onClick(View v) {
        InteractionTracker.onUserInteraction(getApplicationContext());
        DebugLog.log("SafeboxDonateActivity.onClick()");

		switch (v.getId()) {
		case R.id.cancel_button:
		    // The checkbox is read only on Cancel, so leaving any other way keeps the reminder.
		    if (((CheckBox)findViewById(R.id.dont_show_again)).isChecked()) {
		    	AppSettings.disableDonateReminder();
		    }

			finish();
		    break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppSettings.restoreState(this, savedInstanceState);

        DebugLog.log("SafeboxDonateActivity.onCreate()");

        // Blurs the activity behind this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

	    setContentView(R.layout.safebox_donate);

        ((TextView)findViewById(R.id.text)).setText(Html.fromHtml(getString(R.string.donate_text)), TextView.BufferType.SPANNABLE);
        ((TextView)findViewById(R.id.text)).setMovementMethod(LinkMovementMethod.getInstance());

		((Button)findViewById(R.id.cancel_button)).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
	    DebugLog.log("SafeboxDonateActivity.onDestroy()");

	    AutoLock.cancel(getApplicationContext());

	    super.onDestroy();
	}

	@Override
	protected void onPause() {
	    DebugLog.log("SafeboxDonateActivity.onPause()");

		// Auto-lock runs while this screen is hidden; onResume cancels it.
		AutoLock.start(getApplicationContext());
		
	    super.onPause();
	}

	@Override
	protected void onResume() {
	    DebugLog.log("SafeboxDonateActivity.onResume()");

		AutoLock.cancel(getApplicationContext());
		
	    super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    DebugLog.log("SafeboxDonateActivity.onSaveInstanceState()");

		AppSettings.saveState(outState);

	    super.onSaveInstanceState(outState);
	}
}
