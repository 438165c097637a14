/*
 * Changes the database password. The save button, or the Done key on the second new-password
 * field, runs savePassword. savePassword first verifies the current password against the stored
 * init checksum, then requires a non-empty new password typed identically twice. Only when both
 * checks pass does it start ChangePasswordTask with the current and new passwords. Each failure
 * shows one error toast and leaves the fields as typed. The lock timer starts on pause and is
 * cancelled on resume or when the screen finishes.
 */
package com.calbetro.safebox;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.SafeboxDelayLocker;
import com.calbetro.safebox.utils.Logger;
import com.calbetro.utils.VibrationHelper;
import com.calbetro.utils.CryptoAes;
import com.calbetro.utils.IconToast;

public class SafeboxChngpassActivity extends Activity implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Reads the three fields fresh on each call. The current-password check runs before the
     * new-password check, so a wrong current password produces only its own toast.
     */
    private void savePassword() {
        EditText curr_password = (EditText) findViewById(R.id.curr_password);
        EditText new_password1 = (EditText) findViewById(R.id.new_password1);
        EditText new_password2 = (EditText) findViewById(R.id.new_password2);

		if (!checkPass(curr_password.getText().toString())) {
	    	IconToast.showError(getApplicationContext(), R.string.current_password_incorrect);
		} else {
			if (checkNewPass(new_password1.getText().toString(), new_password2.getText().toString())) {
	            // The passwords are passed as strings read from the fields at this moment.
	            new ChangePasswordTask(SafeboxChngpassActivity.this, this,
											curr_password.getText().toString(), new_password1.getText().toString()).execute();
			}
		}
    }

    /**
     * Builds a cipher from the entered password and decrypts the stored init checksum with it.
     * Only a decoded value whose tail matches the lowercase hex MD5 of its first 32 characters
     * counts as correct. An empty password, a cipher that fails to initialize, a null decode or
     * any exception all return false.
     */
    private static boolean checkPass(String pass) {
    	boolean result = false;

		Logger.logIfEnabled("SafeboxChngpassActivity.checkPass()");
		
		if (!TextUtils.isEmpty(pass)) {
			CryptoAes crypt = new CryptoAes(pass);
	        if (crypt.isInitialized()) {
	        	try {
            		byte[] initCheck = SafeboxDatabase.getInitChecksum();
                	String decoded = crypt.decryptToString(initCheck);

					Logger.logIfEnabled("SafeboxChngpassActivity.checkPass(): initCheck.len=" + initCheck.length);

					// The check value is a 32 character key followed by its MD5
                	if (decoded != null) {
						String keyMd5 = null;
						// A decoded value shorter than 32 characters throws here, and the catch
						// below turns that into false.
						String md5 = decoded.substring(32);
						String key = decoded.substring(0, 32);

						// Lowercased because equals is case-sensitive. For a 64-character decode,
						// the first 32 characters are hashed and compared with the last 32.
						keyMd5 = CryptoAes.md5Hex(key.getBytes()).toLowerCase();
                		
                		if (md5.equals(keyMd5)) {
	        	        	result = true;
                		}
        	        }
	        	} catch (Exception e) {
					e.printStackTrace();
				}
	        }
		}
		
        return result;
	}

	/**
	 * Emptiness is checked first, so only one toast is shown. An empty second field with a
	 * non-empty first field falls into the mismatch case.
	 */
	private boolean checkNewPass(String value1, String value2) {
		Logger.logIfEnabled("SafeboxChngpassActivity.checkNewPass(pass1, pass2)");
		
		boolean result = true;
		
        if (TextUtils.isEmpty(value1)) {
        	IconToast.showError(SafeboxChngpassActivity.this, R.string.new_password_can_not_to_be_empty);
        	result = false;
        } else if (!value1.equals(value2)) {
        	IconToast.showError(SafeboxChngpassActivity.this, R.string.new_passwords_not_equal);
        	result = false;
        }
        
        return result;
	}

	@Override
	public void onClick(View v) {

		Logger.logIfEnabled("SafeboxChngpassActivity.onClick()");

		switch (v.getId()) {
	    case R.id.topbar_save_button:
            VibrationHelper.vibrateShort(getApplicationContext());

            savePassword();
	        break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppSettings.restoreState(this, savedInstanceState);

        setContentView(R.layout.safebox_chngpass);

    	Logger.logIfEnabled("SafeboxChngpassActivity.onCreate()");
    	
        ((TextView)findViewById(R.id.topbar_title)).setText(R.string.database_password_change);

        ((TextView)findViewById(R.id.new_password2)).setOnEditorActionListener(this);
        ((ImageButton)findViewById(R.id.topbar_save_button)).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
	    Logger.logIfEnabled("SafeboxChngpassActivity.onDestroy()");

	    if (isFinishing()) SafeboxDelayLocker.cancelLockTimer(getApplicationContext());
	    
		super.onDestroy();
	}

	/**
	 * Only the Done action on the second new-password field is consumed. Every other action
	 * returns false so the default handling runs.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		Logger.logIfEnabled("SafeboxChngpassActivity.onEditorAction()");
		
		boolean result = false;

        switch (v.getId()) {
        case R.id.new_password2:
        	if (actionId == EditorInfo.IME_ACTION_DONE) {
	        	VibrationHelper.vibrateShort(getApplicationContext());

        	    savePassword();
        	
        		result = true;
        		break;
        	}
        }

	    return result;
	}

	@Override
	protected void onPause() {
		// Unlike the card screen, this screen always starts the timer on pause.
		SafeboxDelayLocker.startLockTimer(getApplicationContext());
		
	    super.onPause();
	}

	@Override
	protected void onResume() {
		SafeboxDelayLocker.cancelLockTimer(getApplicationContext());
		
	    super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.logIfEnabled("SafeboxChngpassActivity.onSaveInstanceState()");
	    
		AppSettings.saveState(outState);

	    super.onSaveInstanceState(outState);
	}
}
