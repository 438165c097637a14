/*
 * Receives the outcome of a FileSelector: a cancel, or the chosen file or directory.
 */
package com.calbetro.utils;

import java.io.File;

public interface FileSelectorCallback {
    public void onCancelled();

    public void onFileSelected(File file);
}
