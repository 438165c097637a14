/*
 * Lets the user set the first password for a new safebox database. The password must be non-empty
 * and typed the same in both fields. Then a spinner that can't be cancelled is shown, and a
 * DbInitThread runs with the password, reporting back through InitResultHandler. Both the top-bar
 * button and the Done action on the second field lead to checkNewPass.
 */
package com.calbetro.safebox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.SafeboxDelayLocker;
import com.calbetro.utils.IconToast;
import com.calbetro.utils.VibrationHelper;

public class SafeboxInitActivity extends Activity implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Kept as a field so code outside checkNewPass can reach the dialog.
     */
    ProgressDialog progressDialog;

    final Handler initHandler = new InitResultHandler(this);
    private DbInitThread initThread;

    /**
     * The empty check comes first, so an empty first field always gives the empty-password error.
     * On any error both fields are cleared. For example, "abc" and "abd" give the not-equal error.
     */
    private void checkNewPass() {
        EditText newPass1 = (EditText) findViewById(R.id.password1);
        EditText newPass2 = (EditText) findViewById(R.id.password2);
        boolean passValid = true;
        String pass1 = newPass1.getText().toString();
        String pass2 = newPass2.getText().toString();

        Logger.logIfEnabled("SafeboxInitActivity.checkNewPass(pass1, pass2)");
        if (TextUtils.isEmpty(pass1)) {
            IconToast.showError(this, R.string.new_password_can_not_to_be_empty);
            passValid = false;
        } else if (!pass1.equals(pass2)) {
            IconToast.showError(this, R.string.new_passwords_not_equal);
            passValid = false;
        }

        if (passValid) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.initialization_in_progress));
            progressDialog.show();

            initThread = new DbInitThread(this, initHandler);
            // The password is set before start so the thread sees it when it runs.
            initThread.password = newPass1.getText().toString();
            initThread.start();
        } else {
            newPass1.setText("");
            newPass2.setText("");
        }

    }

    public void onClick(View view) {
        Logger.logIfEnabled("SafeboxInitActivity.onClick()");
        switch (view.getId()) {
            case R.id.topbar_init_button:
                VibrationHelper.vibrateShort(getApplicationContext());
                checkNewPass();
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings.restoreState(this, savedInstanceState);
        setContentView(R.layout.safebox_init);
        Logger.logIfEnabled("SafeboxInitActivity.onCreate()");
        ((TextView) findViewById(R.id.topbar_title)).setText(R.string.database_init);
        ((TextView) findViewById(R.id.password2)).setOnEditorActionListener(this);
        ((ImageButton) findViewById(R.id.topbar_init_button)).setOnClickListener(this);

    }

    protected void onDestroy() {
        Logger.logIfEnabled("SafeboxInitActivity.onDestroy()");
        // The lock timer is cancelled only when the activity is really finishing.
        if (isFinishing()) SafeboxDelayLocker.cancelLockTimer(getApplicationContext());
        super.onDestroy();
    }

    /**
     * Returns true only for the Done action on the second password field.
     */
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        Logger.logIfEnabled("SafeboxInitActivity.onEditorAction()");
        boolean processed = false;
        switch (textView.getId()) {
            case R.id.password2:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    VibrationHelper.vibrateShort(getApplicationContext());
                    checkNewPass();
                    processed = true;
                }
                break;
        }
        return processed;
    }

    protected void onPause() {
        // Starts the lock timer, which onResume cancels if the user comes back.
        SafeboxDelayLocker.startLockTimer(getApplicationContext());
        super.onPause();
    }

    protected void onResume() {
        SafeboxDelayLocker.cancelLockTimer(getApplicationContext());
        super.onResume();
    }

    protected void onSaveInstanceState(Bundle outState) {
        Logger.logIfEnabled("SafeboxInitActivity.onSaveInstanceState()");
        AppSettings.saveState(outState);
        super.onSaveInstanceState(outState);
    }


}
