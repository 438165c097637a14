/*
 * Entry screen of the safe: onCreate first checks whether a provider in the
 * com.calbetro.safeboxpro package, signed with the same key, answers a query, and shows one of two
 * reminder dialogs unless the matching reminder is hidden. showWelcome goes on only when external
 * storage is mounted, and handleIntent then finishes (optionally starting the other package's
 * activity), runs prepareApp when the database file exists, or shows a first-run dialog.
 * prepareApp ensures the directories, opens the database asynchronously or goes straight to
 * checkDatabase, which sends an uninitialised database to SafeboxInitActivity and otherwise shows
 * the password screen. An entered password must pass checkPassword before openSafe stores it and
 * either upgrades or opens the folder list.
 */
package com.calbetro.safebox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.SafeboxDBUpgrader;
import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.utils.CryptoAes;
import com.calbetro.utils.IconToast;
import com.calbetro.utils.PopupDialogs;
import com.calbetro.utils.VibrationHelper;

public class SafeboxActivity extends Activity implements View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * Set to true when showWelcome finds storage not mounted; onCreateOptionsMenu then returns
	 * false so no menu appears over the error layout.
	 */
	private boolean sdCardUnavailable = false;

	/**
	 * Only the authority is checked by isPayableVersionProvider; the full URI is the query target
	 * in onCreate.
	 */
	public static final Uri whereAreYouUri = Uri.parse("content://com.calbetro.safeboxpro.provider/whereareyou");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A non-null answer from the payable version's own provider means it is installed
		Cursor result = isPayableVersionProvider() ? getContentResolver().query(whereAreYouUri, null, null, null, null) : null;

		// AppSettings.enabled is set only on this branch, when the signed provider returned a
		// cursor.
		if (result != null) {
			AppSettings.enabled = true;

			// When the reminder is hidden the welcome flow starts at once instead of the dialog.
			if (!AppSettings.isPayableReminderHidden()) {
				Logger.logIfEnabled("SafeboxActivity.onCreate() FOUND PAYABLE VERSION!");

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.ic_dialog_info_balloon_green);
				builder.setTitle(R.string.found_payable_version);
				builder.setMessage(R.string.found_payable_version_message);
				builder.setPositiveButton(R.string.start_payable, new UpgradeClickListener(this));
				builder.setNegativeButton(R.string.start_this_now, new ActionDismissListener(this));
				builder.setNeutralButton(R.string.start_this_always, new ClearDbClickListener(this));
				builder.setOnCancelListener(new FinishOnCancelListener(this));
				builder.show();
			} else {
				showWelcome();
			}
		} else {
			// Same pattern as above, with the market reminder and its own three listeners when no
			// matching provider answered.
			if (!AppSettings.isMarketReminderHidden()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.ic_dialog_info_balloon_green);
				builder.setTitle(R.string.use_payable_version);
				builder.setMessage(R.string.use_payable_version_message);
				builder.setPositiveButton(R.string.get_payable, new MarketRedirectClickListener(this));
				builder.setNegativeButton(R.string.not_now, new ReloadOnClickListener(this));
				builder.setNeutralButton(R.string.forget_it, new RestoreDbClickListener(this));
				builder.setOnCancelListener(new ReloadOnCancelListener(this));
				builder.show();
			} else {
				showWelcome();
			}
		}
	}

	/**
	 * True only when the authority resolves to a provider in the com.calbetro.safeboxpro package
	 * that is signed with the same key as this app. Another app declaring the same authority gives
	 * false, so its provider is never queried.
	 */
	private boolean isPayableVersionProvider() {
		PackageManager pm = getPackageManager();
		ProviderInfo info = pm.resolveContentProvider(whereAreYouUri.getAuthority(), 0);
		return info != null && "com.calbetro.safeboxpro".equals(info.packageName)
				&& pm.checkSignatures(getPackageName(), info.packageName) == PackageManager.SIGNATURE_MATCH;
	}

	/**
	 * Settings are initialised before any layout is shown; the intent is handled only when the
	 * state equals MEDIA_MOUNTED, so any other state, such as read-only, takes the no-SD-card
	 * layout with the unmounted message shown and the write-failed one hidden.
	 */
	final void showWelcome() {
		AppSettings.init(this);

		setContentView(R.layout.safebox_welcome);

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			handleIntent(getIntent());
		} else {
			Logger.logIfEnabled("SafeboxActivity.showNoSDCard(): getExternalStorageState()=" + Environment.getExternalStorageState());

			setContentView(R.layout.safebox_nosdcard);

			TextView unmounted = (TextView) findViewById(R.id.sdcarderror_unmounted);
			TextView writefiled = (TextView) findViewById(R.id.sdcarderror_writefiled);

			unmounted.setVisibility(View.VISIBLE);
			writefiled.setVisibility(View.GONE);

			sdCardUnavailable = true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being displayed while the storage error
		// layout is up.
		if (sdCardUnavailable)
			return false;

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.safebox, menu);
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Settings are re-initialised before the new intent is handled, as showWelcome does for
		// the first one.
		AppSettings.init(this);

		Logger.logIfEnabled("SafeboxActivity.onNewIntent()");

		handleIntent(intent);
	}

	/**
	 * A true finishFlag extra finishes the activity and closes the database, and runPayable
	 * additionally starts the other package's activity by explicit class name; without finishFlag
	 * the existence of the database file decides between prepareApp and the first-run dialog.
	 */
	private void handleIntent(Intent intent) {
		Logger.logIfEnabled("SafeboxActivity.init()");

		if (intent.getBooleanExtra("finishFlag", false)) {
			Logger.logIfEnabled("SafeboxActivity.init() finishFlag=true");

			finish();
			SafeboxDatabase.close();

			if (intent.getBooleanExtra("runPayable", false)) {
				Logger.logIfEnabled("SafeboxActivity.init() runPayable=true");
				startActivity(new Intent("android.intent.action.MAIN").setClassName("com.calbetro.safeboxpro",
						"com.calbetro.safeboxpro.SafeboxActivity"));
			}
		} else {
			File dbFile = SafeboxDatabase.getDatabaseFile();

			if (dbFile.exists()) {
				Logger.logIfEnabled("SafeboxActivity.init() DB exists");
				prepareApp();
			} else {
				Logger.logIfEnabled("SafeboxActivity.init() DB NOT exists");

				// First-run dialog: cancelling it goes to ExitOnCancelListener, and each button
				// listener is given the dialog, some also the path field prefilled with the
				// current app directory.
				LayoutInflater factory = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
				View welcomeView = factory.inflate(R.layout.safebox_new_database, null);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.app_dir_init);

				builder.setView(welcomeView);
				builder.setIcon(R.drawable.ic_dialog_database_new);
				Dialog dialog = builder.create();

				dialog.setOnCancelListener(new ExitOnCancelListener(this));

				EditText enhancedPath = (EditText) welcomeView.findViewById(R.id.enhanced_create_app_dir_path_textview);
				enhancedPath.setText(AppSettings.getAppDir().toString());
				enhancedPath.setOnClickListener(new AppDirButtonListener(this, enhancedPath));

				Button enhancedButton = (Button) welcomeView.findViewById(R.id.first_run_enhanced_button);
				enhancedButton.setOnClickListener(new NewDatabaseConfirmListener(this, dialog));

				Button goButton = (Button) welcomeView.findViewById(R.id.first_run_go_button);
				goButton.setOnClickListener(new CreateAppDirListener(this, enhancedPath, dialog));

				Button enhancedNewButton = (Button) welcomeView.findViewById(R.id.enhanced_new_button);
				enhancedNewButton.setOnClickListener(new CreateAppDirConfirmListener(this, enhancedPath, dialog));

				Button enhancedOpenButton = (Button) welcomeView.findViewById(R.id.enhanced_open_button);
				enhancedOpenButton.setOnClickListener(new OpenAppDirClickListener(this, dialog));

				dialog.show();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.settings: {
				// Request code 2 is the one onActivityResult uses to reapply the password keyboard
				// type.
				startActivityForResult(new Intent(this, SafeboxPreferencesActivity.class), 2);
				return true;
			}
			default: {
				break;
			}
		}

		return false;
	}

	/**
	 * Null until showEnterPassword inflates the password layout; openSafe, onActivityResult and
	 * onResume check for null before touching it.
	 */
	private EditText passwordField = null;

	final void prepareApp() {
		Logger.logIfEnabled("SafeboxActivity.prepareApp()");

		AppSettings.initVars();

		// On failure getDirsError picks the reason: 1 maps to cant_create_app_dirs, any other
		// value to unknown_error, and the message reads summary, a blank line, then the reason in
		// parentheses.
		if (AppSettings.checkAndCreateDirs()) {
			// A closed database is opened off the UI thread by OpenDbAsyncTask; an already open
			// one is checked at once.
			if (!SafeboxDatabase.isOpen()) {
				new OpenDbAsyncTask(this, new ActivityCallback(this)).execute();
			} else {
				checkDatabase();
			}
		} else {
			Logger.logIfEnabled("SafeboxActivity.showCreateDirsErrorAndFinish()");

			int resId;

			switch (AppSettings.getDirsError()) {
				case 1:
					resId = R.string.cant_create_app_dirs;
					break;
				default:
					resId = R.string.unknown_error;
					break;
			}

			PopupDialogs.showErrorMessage(this, getResources().getString(R.string.init_error), getResources().getString(R.string.app_init_error_summary)
					.concat("\n\n(").concat(getResources().getString(resId)).concat(")"), new ActivityFinishCallback(this));
		}
	}

	/**
	 * The field is emptied before the password is handed to SafeboxDatabase; the upgrade check
	 * runs after the password is set, and only when it reports nothing to do is the folder list
	 * started directly.
	 */
	final void openSafe(String masterPassword) {
		Logger.logIfEnabled("SafeboxActivity.InitAndOpenSafe()");

		if (passwordField != null) {
			passwordField.setText("");
		}

		SafeboxDatabase.setPassword(masterPassword);

		if (SafeboxDBUpgrader.check()) {
			new UpgradeAsyncTask(this, this).execute();
		} else {
			startActivity(new Intent(this, SafeboxFoldersListActivity.class));
		}
	}

	/**
	 * Request code 1 for SafeboxInitActivity is matched in onActivityResult, which finishes on a
	 * non-OK result and otherwise shows the password screen.
	 */
	final void checkDatabase() {
		Logger.logIfEnabled("SafeboxActivity.showEnterPassAndCheckDB()");

		if (!SafeboxDatabase.checkDatabase()) {
			startActivityForResult(new Intent(this, SafeboxInitActivity.class), 1);
		} else {
			showEnterPassword();
		}
	}

	/**
	 * Verifies a password without opening the safe: the stored init checksum is decrypted with a
	 * cipher built from it, and the text must be 32 characters followed by the lowercase MD5 hex
	 * of those 32 characters. For a 64-character result, characters 0 to 31 are hashed and
	 * compared with characters 32 to 63. Empty or null input, an uninitialised cipher, a null
	 * decryption, or any exception, such as substring on text shorter than 32 characters, gives
	 * false.
	 */
	static boolean checkPassword(String pass) {
		Logger.logIfEnabled("SafeboxActivity.checkPass()");

		if (!TextUtils.isEmpty(pass)) {
			CryptoAes safeboxCipher = new CryptoAes(pass);

			if (safeboxCipher.isInitialized()) {
				try {
					byte[] initCheck = SafeboxDatabase.getInitChecksum();

					String check = safeboxCipher.decryptToString(initCheck);

					Logger.logIfEnabled("SafeboxActivity.checkPass(): initCheck.len=" + initCheck.length + " check=" + check);

					if (check != null) {
						String md5 = check.substring(32);
						String calculatedMD5 = CryptoAes.md5Hex(check.substring(0, 32).getBytes()).toLowerCase();
						// The comparison is case-sensitive against a lowercased hash, so only
						// lowercase stored hex matches.
						if (md5.equals(calculatedMD5)) {
							return true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}

	/**
	 * A wrong password shows an error toast and empties the field; a correct one goes to openSafe.
	 */
	private void onPasswordEntered() {
		Logger.logIfEnabled("SafeboxActivity.onPasswordEntered()");

		String enteredPassword = passwordField.getText().toString();
		if (checkPassword(enteredPassword)) {
			openSafe(enteredPassword);
		} else {
			IconToast.showError(this, R.string.incorrect_password);
			passwordField.setText("");
		}
	}

	private void showEnterPassword() {
		Logger.logIfEnabled("SafeboxActivity.showEnterPassword()");

		// Both the keyboard Go action and the top bar enter button route to onPasswordEntered
		// through this activity's listeners.
		setContentView(R.layout.safebox);

		passwordField = (EditText) findViewById(R.id.password);

		passwordField.setOnEditorActionListener(this);
		passwordField.addTextChangedListener(new PasswordTextWatcher(this));

		if (AppSettings.isNumericKeyboardOnLogin()) {
			// A number input type does not mask its text, so a password transformation is added;
			// the text variant masks by itself.
			passwordField.setInputType(InputType.TYPE_CLASS_NUMBER);
			passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
		} else {
			passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		passwordField.requestFocus();
		((ImageButton) findViewById(R.id.topbar_enter_button)).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.logIfEnabled("SafeboxActivity.onActivityResult() requestCode=" + requestCode + " resultCode=" + resultCode);
		// A cancelled init leaves no safe, so the activity closes; a finished one shows the password
		// screen for when the user comes back from the safe.
		if (requestCode == 1 && resultCode != RESULT_OK) {
			finish();
		} else if (requestCode == 1) {
			showEnterPassword();
		}
		// Returning from settings with any result other than RESULT_OK reapplies the keyboard
		// choice, but only if the password screen has been shown.
		if (requestCode == 2 && resultCode != RESULT_OK && passwordField != null) {
			if (AppSettings.isNumericKeyboardOnLogin()) {
				passwordField.setInputType(InputType.TYPE_CLASS_NUMBER);
				passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else {
				passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
	}

	@Override
	protected void onDestroy() {
		Logger.logIfEnabled("SafeboxActivity.onDestroy()");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Logger.logIfEnabled("SafeboxActivity.onPause()");
		super.onPause();
	}

	@Override
	protected void onResume() {
		Logger.logIfEnabled("SafeboxActivity.onResume()");

		// Clearing on every resume means returning from the safe shows an empty field.
		if (passwordField != null) {
			passwordField.setText("");
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Logger.logIfEnabled("SafeboxActivity.onClick()");

		// Only the top bar enter button is handled; other views are ignored.
		switch (v.getId()) {
			case R.id.topbar_enter_button: {
				VibrationHelper.vibrateShort(getApplicationContext());
				onPasswordEntered();
				break;
			}
			default: {
				break;
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		boolean result = false;

		Logger.logIfEnabled("SafeboxActivity.onEditorAction()");

		switch (view.getId()) {
			case R.id.password: {
				// Only the Go action on the password field is consumed; any other action returns
				// false so default handling continues.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					VibrationHelper.vibrateShort(getApplicationContext());
					onPasswordEntered();

					result = true;
				}
				break;
			}
			default: {
				break;
			}
		}

		return result;
	}

	@Override
	public void onBackPressed() {
		// The database is closed before the default back handling runs.
		SafeboxDatabase.close();

		super.onBackPressed();
	}
}
