/*
 * Filters directory listings down to non-directory entries whose names end in .xml, .sbb or .sbb2,
 * so a subdirectory is rejected even when its name matches.
 */
package com.calbetro.safebox;

import java.io.File;
import java.io.FilenameFilter;

final class BackupFileFilter implements FilenameFilter {
    final SafeboxPreferencesActivity activity;

    BackupFileFilter(SafeboxPreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean accept(File dir, String name) {
        return !(new File(dir, name)).isDirectory() && name.matches(".+\\.(xml|sbb|sbb2)$");
    }
}
