/*
 * Text editor screen that takes text and a mode from its Intent and returns the edited text as the
 * "text" extra with RESULT_OK. The user can change the font size, toggle wrapping and load a .txt
 * file. Text and mode survive recreation through the saved instance state. The lock timer starts
 * on pause and is cancelled on resume or when the activity is finishing.
 */
package com.calbetro.safebox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.SafeboxDelayLocker;
import com.calbetro.utils.FileSelector;
import com.calbetro.utils.VibrationHelper;

public class SafeboxTexteditorActivity extends Activity implements View.OnClickListener {
    /**
     * Editor view. Its R.id.tag_wrap tag holds the wrap state that toggleWrap and onCreate read.
     */
    TextView editText;
    /**
     * 1 means OK mode and any other value means Save mode. It falls back to 1 when neither the
     * Intent nor the saved state supplies it.
     */
    private int saveMode;


    /**
     * OK and Save both end here: the current text goes back to the caller with RESULT_OK and the
     * editor closes.
     */
    private void returnText() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("text", editText.getText().toString());
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }


    /**
     * Lists the font-size titles with the stored index preselected. TextSizeChoiceListener handles
     * the selection.
     */
    private void showFontSizeDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.font_size);
        dialogBuilder.setSingleChoiceItems(getResources().getStringArray(R.array.textedit_font_size_titles), AppSettings.getTextEditFontSizeIndex().intValue(), new TextSizeChoiceListener(this));
        dialogBuilder.show();
    }


    // tag_wrap holds 1 for horizontal scrolling and 0 for wrapped lines
    private void toggleWrap() {
        // Flips the tag between 0 and 1, parsing it through toString. For example, 1 becomes 0,
        // and the next line then turns horizontal scrolling off so lines wrap.
        editText.setTag(R.id.tag_wrap, Integer.valueOf(Integer.valueOf(editText.getTag(R.id.tag_wrap).toString()) == 0 ? 1 : 0));
        editText.setHorizontallyScrolling(Integer.valueOf(editText.getTag(R.id.tag_wrap).toString()) != 0);
    }


    @Override
    public void onClick(View view) {
        VibrationHelper.vibrateShort(getApplicationContext());
        Logger.logIfEnabled("SafeboxTexteditorActivity.onClick()");
        switch (view.getId()) {
            case R.id.topbar_size_button: {
                showFontSizeDialog();
                break;
            }
            case R.id.topbar_wrap_button: {
                toggleWrap();
                break;
            }
            case R.id.topbar_ok_button:
            case R.id.topbar_save_button: {
                returnText();
                break;
            }
        }
    }


    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings are restored from the bundle before any of them, such as the font size below,
        // is read.
        AppSettings.restoreState(this, savedInstanceState);
        setContentView(R.layout.safebox_texteditor);

        Logger.logIfEnabled("SafeboxTexteditorActivity.onCreate()");

        String textToEdit;
        // Saved state takes precedence over the Intent so edits survive recreation. A missing mode
        // falls back to 1.
        if (savedInstanceState != null) {
            textToEdit = savedInstanceState.getString("savedText");
            saveMode = savedInstanceState.getInt("saveMode", 1);
        } else {
            textToEdit = getIntent().getStringExtra("text");
            saveMode = getIntent().getIntExtra("mode", 1);
        }
        editText = (TextView)findViewById(R.id.editor_text);
        editText.setText(textToEdit);
        // Seeding the tag with 1 and then toggling leaves it at 0, so the editor always opens with
        // wrapped lines.
        editText.setTag(R.id.tag_wrap, 1);
        toggleWrap();
        editText.setTextSize(AppSettings.getTextEditFontSize());
        editText.setHorizontallyScrolling(Integer.valueOf(editText.getTag(R.id.tag_wrap).toString()) != 0);

        final ImageButton wrapButton = (ImageButton)findViewById(R.id.topbar_wrap_button);
        wrapButton.setOnClickListener(this);

        final ImageButton sizeButton = (ImageButton)findViewById(R.id.topbar_size_button);
        sizeButton.setOnClickListener(this);

        final ImageButton okButton = (ImageButton)findViewById(R.id.topbar_ok_button);
        final ImageButton saveButton = (ImageButton)findViewById(R.id.topbar_save_button);
        // Only one of OK and Save is shown and wired, matching the menu item hidden in
        // onCreateOptionsMenu.
        if (saveMode == 1) {
            okButton.setOnClickListener(this);
            saveButton.setVisibility(View.GONE);
        } else {
            okButton.setVisibility(View.GONE);
            saveButton.setOnClickListener(this);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.safebox_texteditor, menu);
        if (saveMode == 1) {
            menu.findItem(R.id.save).setVisible(false);
        } else {
            menu.findItem(R.id.ok).setVisible(false);
        }
        return true;
    }


    @Override
    protected void onDestroy() {
        Logger.logIfEnabled("SafeboxTexteditorActivity.onDestroy()");
        // The lock timer is cancelled only when the editor is really closing, not when it is
        // destroyed for recreation.
        if (isFinishing()) SafeboxDelayLocker.cancelLockTimer(getApplicationContext());
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        VibrationHelper.vibrateShort(getApplicationContext());
        switch (item.getItemId()) {
            case R.id.size: {
                showFontSizeDialog();
                break;
            }
            case R.id.load_to_field: {
                // Opens a file picker limited to names ending in .txt. TextEditorFileLoadCallback
                // handles the chosen file.
                new FileSelector(this, getResources().getString(R.string.select_text_file), new TextEditorFileLoadCallback(this), null, ".+\\.txt$");
                break;
            }
            case R.id.wrap: {
                toggleWrap();
                break;
            }
            case R.id.ok:
            case R.id.save: {
                returnText();
                break;
            }
            default: return false;
        }
        return true;
    }


    @Override
    protected void onPause() {
        // Starts the auto-lock timer whenever the editor leaves the foreground; onResume cancels
        // it again.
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
        Logger.logIfEnabled("SafeboxTexteditorActivity.onSaveInstanceState()");
        AppSettings.saveState(outState);
        outState.putString("savedText", editText.getText().toString());
        outState.putInt("saveMode", saveMode);
        super.onSaveInstanceState(outState);
    }
}
