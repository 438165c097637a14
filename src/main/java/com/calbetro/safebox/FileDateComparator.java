/*
 * Orders file names within one directory by each file's last-modified time, newest first.
 */
package com.calbetro.safebox;

import java.io.File;
import java.util.Comparator;

final class FileDateComparator implements Comparator {
	final SafeboxPreferencesActivity activity;
	private final File dir;
			
	FileDateComparator(final SafeboxPreferencesActivity activity, final File dir) {
		super();
		this.activity = activity;
		this.dir = dir;
	}

	// newest files first
	@Override
	public final int compare(Object object1, Object object2) {
		final String filename1 = (String) object1;
		final String filename2 = (String) object2;
    	// The names are crossed over, with file1 built from the second name, which reverses the
    	// order. Example: name A modified at 100 and name B at 200 compare 200 with 100, a
    	// positive result, so A sorts after the newer B.
    	final File file1 = new File(dir, filename2);
    	final File file2 = new File(dir, filename1);
    	final Long lastModified1 = file1.lastModified();
    	final Long lastModified2 = file2.lastModified();
        return lastModified1.compareTo(lastModified2);
	}
}
