/*
 * Shows a lock screen that closes only when the typed password decrypts the stored checksum into a
 * self-consistent value. The button and the keyboard's Go action both call tryUnlock, which uses
 * the static checkPassword and either finishes the activity or clears the field after an error
 * toast. onResume clears the field, cancels the delayed lock timer and attaches the text watcher,
 * and onPause detaches it, so the watcher is active only while the screen is in the foreground.
 * Back does not leave directly: it asks for confirmation first.
 */
package com.calbetro.safebox;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.safebox.utils.SafeboxDelayLocker;
import com.calbetro.utils.CryptoAes;
import com.calbetro.utils.IconToast;
import com.calbetro.utils.VibrationHelper;

public class SafeboxLockActivity extends Activity
    implements View.OnClickListener, TextView.OnEditorActionListener
{
    private TextView passwordField = null;
    private TextWatcher passwordWatcher = null;

    /**
     * Reads the current field text, finishes on a match, and otherwise empties the field so the
     * next attempt starts blank.
     */
    private void tryUnlock() {
        if (checkPassword(passwordField.getText().toString())) {
            finish();
        } else {
            IconToast.showError(this, R.string.incorrect_password);
            passwordField.setText("");
        }
    }
    
    /**
     * Returns true only when decryption succeeds and the check passes; an empty or null password,
     * an uninitialised cipher or any exception all give false. For a 64-character decrypted value,
     * the last 32 characters must equal the lowercase MD5 hex of the first 32. A value shorter
     * than 32 characters makes substring throw, which the catch turns into false.
     */
    static boolean checkPassword(String password) {
        boolean result = false;
        Logger.logIfEnabled("SafeboxLockActivity.checkPass()");
        if (!TextUtils.isEmpty(password)) {
            CryptoAes crypter = new CryptoAes(password);
            if (crypter.isInitialized()) {
                try {
                    byte[] initCheck = SafeboxDatabase.getInitChecksum();
                    String check = crypter.decryptToString(initCheck);
                    Logger.logIfEnabled("SafeboxLockActivity.checkPass(): initCheck.len="+initCheck.length);
                    // the decrypted value is valid when its tail is the hash of its first 32 characters
                    if ((null != check) && (check.substring(32).equals(CryptoAes.md5Hex(check.substring(0, 32).getBytes()).toLowerCase())))
                        result = true;
                }
                catch (Exception ex) { ex.printStackTrace(); }
            } else
                Logger.logIfEnabled("SafeboxLockActivity.checkPass(): crypter not ready");
        }
        return result;
    }

    /**
     * Replaces the default back behaviour with a yes/no dialog; what each answer does is left to
     * the two listener classes.
     */
    @Override
    public void onBackPressed() {
        Logger.logIfEnabled("SafeboxLockActivity.onBackPressed(): Lockscreen");
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.drawable.ic_dialog_question);
        dialog.setTitle(R.string.confirmation);
        dialog.setMessage(R.string.are_you_sure_to_close_safe_instead_of_unlock);
        dialog.setPositiveButton(R.string.yes, new UnlockConfirmListener(this));
        dialog.setNegativeButton(R.string.no, new DialogDismissListener(this));
        dialog.show();
    }

    /**
     * Vibrates on every click, but only the unlock button triggers an unlock attempt.
     */
    @Override
    public void onClick(View v) {
        VibrationHelper.vibrateShort(getApplicationContext());
        Logger.logIfEnabled("SafeboxLockActivity.onClick()");
        switch (v.getId()) {
        case R.id.unlock_button:
            tryUnlock();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings.restoreState(this, savedInstanceState);

        Logger.logIfEnabled("SafeboxLockActivity.onCreate()");
        // Blurs whatever is behind this window while the lock screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        setContentView(R.layout.safebox_lock);

        passwordField = (TextView) findViewById(R.id.password);
        passwordField.setOnEditorActionListener(this);
        // TYPE_CLASS_NUMBER has no password variation here, so the transformation method is set
        // separately to mask the digits.
        if (AppSettings.isNumericKeyboardOnLogin()) {
            passwordField.setInputType(InputType.TYPE_CLASS_NUMBER);
            passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The watcher is created here but only registered in onResume.
        passwordWatcher = new PasswordWatcher(this);

        ((Button) findViewById(R.id.unlock_button)).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        Logger.logIfEnabled("SafeboxLockActivity.onDestroy()");
        super.onDestroy();
    }

    /**
     * Consumes the event only for the Go action on the password field; every other action returns
     * false so default handling continues.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        VibrationHelper.vibrateShort(getApplicationContext());
        Logger.logIfEnabled("SafeboxLockActivity.onEditorAction()");
        boolean result = false;
        switch (v.getId()) {
        case R.id.password:
            if (actionId == EditorInfo.IME_ACTION_GO) {
                tryUnlock();
                result = true;
            }
            break;
        }
        return result;
    }
    
    @Override
    protected void onPause() {
        Logger.logIfEnabled("SafeboxLockActivity.onPause()");
        passwordField.removeTextChangedListener(passwordWatcher);
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        Logger.logIfEnabled("SafeboxLockActivity.onResume()");
        // The field is cleared before the watcher is attached, so this reset does not reach the
        // watcher.
        if (null != passwordField)
            passwordField.setText("");
        // The lock screen is already showing, so any pending delayed lock is dropped.
        SafeboxDelayLocker.cancelLockTimer(getApplicationContext());
        passwordField.addTextChangedListener(passwordWatcher);
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        Logger.logIfEnabled("SafeboxLockActivity.onSaveInstanceState()");
        AppSettings.saveState(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);    
    }
}
