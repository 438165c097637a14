/*
 * Accepts non-directories whose whole name matches owner.filterPattern: with ".*\.txt",
 * "notes.txt" passes but "notes.txt.bak" does not.
 */
package com.calbetro.utils;

import java.io.File;
import java.io.FilenameFilter;

final class RegularFileFilter implements FilenameFilter {

    RegularFileFilter(FileSelector owner) {
        this.owner = owner;
    }

    final FileSelector owner;

    @Override
    public final boolean accept(File dir, String name) {
        return !new File(dir, name).isDirectory() && name.matches(owner.filterPattern);
    }
}
