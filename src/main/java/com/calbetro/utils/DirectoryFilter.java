/*
 * Accepts a listed name only when dir plus that name is a directory, so File.list returns
 * subdirectory names alone.
 */
package com.calbetro.utils;

import java.io.File;
import java.io.FilenameFilter;

final class DirectoryFilter implements FilenameFilter {

    DirectoryFilter(FileSelector owner) {
        this.owner = owner;
    }

    final FileSelector owner;

    @Override
    public final boolean accept(File dir, String name) {
        return new File(dir, name).isDirectory();
    }
}
