/*
 * Shows a dialog for browsing the file system. In directory mode it returns the current directory
 * through the OK button; in file mode it returns a tapped regular file whose name matches a regex.
 * Each constructor picks the start directory, sets the mode, builds and shows the dialog, then
 * loads the first listing. Helper listeners read and change the package-private fields currentDir,
 * entries, adapter, dialog and callback directly. When no start directory is passed, the directory
 * of the final pick is saved in shared preferences and becomes the next default.
 */
package com.calbetro.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calbetro.safebox.R;
import com.calbetro.safebox.utils.AppSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/*
 * Dialog for picking a directory, or a file whose name matches a pattern.
 */

public final class FileSelector implements AdapterView.OnItemClickListener {

    /**
     * Directory mode has no filter pattern, so only subdirectories are listed and the OK button
     * returns the current directory.
     */
    public FileSelector(Context context, String title, FileSelectorCallback callback, File rootPath) {
        this.context = context;
        this.title = title;

        this.multiSelect = false;

        // Without rootPath, rememberRoot becomes false so the pick will be saved, and the start
        // comes from the saved preference, defaulting to "/". A start that does not exist falls
        // back to the app directory.
        if (rootPath != null) this.rootDir = rootPath;
        else {
            this.rememberRoot = false;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
            this.rootDir = new File(prefs.getString("fileselector_root_folder", "/"));
        }
        if (!this.rootDir.exists()) {
            this.rootDir = new File(AppSettings.getAppDir().toString());
        }

        this.mode = MODE_SELECT_DIR;
        this.callback = callback;
        // showDialog must run before loadDirectory, which writes into the path view and adapter
        // that showDialog creates.
        showDialog();
        loadDirectory(this.rootDir);
    }

    private static final int MODE_SELECT_FILE = 1;
    private static final int MODE_SELECT_DIR  = 2;

    private TextView pathView;

    Context context;

    FileListAdapter adapter;

    private ListView filesList;

    private String title;

    AlertDialog dialog;

    private int mode;

    File currentDir;

    ArrayList entries;

    private File rootDir;

    /**
     * File mode: pattern is a regular expression that a file name must match in full to be listed.
     * It is set before loadDirectory because the file filter reads it.
     */
    public FileSelector(Context context, String title, FileSelectorCallback callback, File rootPath,
            String pattern) {
        this.context = context;
        this.title = title;

        this.multiSelect = false;

        if (rootPath != null) this.rootDir = rootPath;
        else {
            this.rememberRoot = false;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
            this.rootDir = new File(prefs.getString("fileselector_root_folder", "/"));
        }
        if (!this.rootDir.exists()) {
            this.rootDir = new File(AppSettings.getAppDir().toString());
        }

        this.mode = MODE_SELECT_FILE;
        this.filterPattern = pattern;
        this.callback = callback;
        showDialog();
        loadDirectory(this.rootDir);

    }

    boolean  multiSelect   = true;
    boolean  rememberRoot  = true;
    String   filterPattern;

    FileSelectorCallback callback;

    private void showDialog() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inputView = inflater.inflate(R.layout.fileselector, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // With no title, a default that depends on the mode is used, so mode must already be set,
        // as both constructors do.
        if (title == null || title.equals("")) builder.setTitle("Выбор " + ((mode == MODE_SELECT_DIR) ? "каталога"
                : "Файла"));
        else builder.setTitle(title);

        builder.setView(inputView);

        filesList = (ListView) inputView.findViewById(R.id.files_list);

        pathView = (TextView) inputView.findViewById(R.id.path);
        Button cancelButton = (Button) inputView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new FileSelectorCancelButtonListener(this));
        if (mode == MODE_SELECT_DIR) {
            Button okButton = (Button) inputView.findViewById(R.id.ok_button);
            okButton.setOnClickListener(new FileSelectorOkListener(this));
        } else {
            Button okButton = (Button) inputView.findViewById(R.id.ok_button);
            okButton.setVisibility(View.GONE);
        }

        filesList.setOnItemClickListener(this);

        filesList.setOnItemLongClickListener(new FileItemLongClickListener(this, inflater));

        // Created once per dialog; loadDirectory clears and refills this same object rather than
        // replacing it, so the adapter keeps seeing it.
        this.entries = new ArrayList();

        this.adapter = new FileListAdapter(this, this.context, this.entries);
        filesList.setAdapter(adapter);

        dialog = builder.create();
        dialog.setOnCancelListener(new FileSelectorCancelListener(this));

        dialog.show();

    }

    private void loadDirectory(File absolutePath) {
        try {

            // Canonicalizing resolves "..", so opening ".." from /sdcard/docs makes currentDir
            // /sdcard, and the path view shows that.
            this.currentDir = absolutePath.getCanonicalFile();
            pathView.setText(this.currentDir.getPath());
            this.entries.clear();

            if (!this.currentDir.toString().equals("/")) this.entries.add(new FileEntry(this, ".."));

            String[] dirList = this.currentDir.list(new DirectoryFilter(this));
            // list returns null when the directory cannot be read, leaving at most the ".." row.
            if (dirList != null) {
                Arrays.sort(dirList, new CaseInsensitiveComparator(this));
                for (int i = 0; i < dirList.length; i++) {
                    this.entries.add(new FileEntry(this, dirList[i]));
                }
            }

            if (this.mode == MODE_SELECT_FILE) {
                String[] fileList = this.currentDir.list(new RegularFileFilter(this));
                if (fileList != null) {
                    Arrays.sort(fileList, new CaseInsensitiveComparator(this));
                    for (int i = 0; i < fileList.length; i++) {
                        this.entries.add(new FileEntry(this, fileList[i]));
                    }
                }
            }
            this.adapter.notifyDataSetChanged();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onItemClick(AdapterView av, View view, int position, long id) {

        File currentFile = new File(this.currentDir, ((FileEntry) this.entries.get(position)).name);

        // Tapping a regular file in file mode ends the dialog; every other tap, including ".." and
        // directories, navigates.
        if (this.mode == MODE_SELECT_FILE && currentFile.isFile()) {
            this.dialog.dismiss();
            // The file's directory is saved only for selectors opened without a start directory,
            // and before the callback runs.
            if (!rememberRoot) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                prefs.edit().putString("fileselector_root_folder", currentDir.getAbsolutePath()).commit();
            }
            this.callback.onFileSelected(currentFile);
        } else loadDirectory(currentFile);
    }
}
