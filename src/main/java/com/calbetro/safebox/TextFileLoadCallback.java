/*
 * Loads a selected text file into an item field. Files over the size limit are refused with a
 * warning, and read failures show an error dialog; cancelling leaves the field untouched.
 */
package com.calbetro.safebox;

import android.widget.EditText;

import com.calbetro.safebox.utils.Logger;
import com.calbetro.utils.FileSelectorCallback;
import com.calbetro.utils.PopupDialogs;

import java.io.File;
import java.io.FileInputStream;

final class TextFileLoadCallback
    implements FileSelectorCallback
{

    final TextFileBrowseClickListener parent;
    private final EditText text;

    TextFileLoadCallback(TextFileBrowseClickListener parent, EditText text)
    {
        super();
        this.parent = parent;
        this.text = text;
    }

    @Override
    public final void onCancelled()
    {
    }

    @Override
    public final void onFileSelected(File file)
    {
        Logger.logIfEnabled("file.toString()=" + file.toString());
        // 0x32000 is 204800 bytes; a file of exactly that size is still loaded.
        if(file.length() > 0x32000L)
        {
            PopupDialogs.showWarning(parent.activity, R.string.file_size_too_large);
            return;
        }
        FileInputStream fileinputstream = null;
        try
        {
            try
            {
                fileinputstream = new FileInputStream(file);
                // The buffer is sized from the file length, which the check above keeps small
                // enough for an int.
                byte fileBuffer[] = new byte[(int)file.length()];
                fileinputstream.read(fileBuffer);
                // The bytes are decoded with the platform default charset, and the decoded text
                // replaces the field's whole content.
                text.setText(new String(fileBuffer));
            }
            finally
            {
                // Closes the stream whether or not the read succeeded; a failure in close also
                // reaches the catch below.
                if(fileinputstream != null)
                {
                    fileinputstream.close();
                }
            }
        }
        catch(Exception exception)
        {
            // Any failure, from opening through closing, shows this dialog and leaves the field as
            // it was before setText.
            PopupDialogs.showError(parent.activity, R.string.cant_read_file_for_load);
            exception.printStackTrace();
        }
    }

}
