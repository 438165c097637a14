/*
 * Orders names ignoring case, so "apple" sorts before "Banana", where a plain compareTo would put
 * "Banana" first; a non-String argument throws ClassCastException.
 */
package com.calbetro.utils;

import java.util.Comparator;

final class CaseInsensitiveComparator implements Comparator {
    CaseInsensitiveComparator(FileSelector owner) {
        this.owner = owner;
    }

    final FileSelector owner;

    @Override
    public final int compare(Object first, Object second) {
        return ((String) first).compareToIgnoreCase((String) second);
    }
}
