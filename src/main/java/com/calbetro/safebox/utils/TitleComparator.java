package com.calbetro.safebox.utils;

import java.util.Comparator;

/**
 * Orders ListItem entries by title, ignoring case. Both arguments must be ListItem with non-null
 * titles.
 */
final class TitleComparator implements Comparator {
    final TemplateSelectorDialog owner;

    TitleComparator(TemplateSelectorDialog owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(Object arg0, Object arg1) {
        ListItem f0 = (ListItem) arg0;
        ListItem f1 = (ListItem) arg1;
        return f0.getTitle().compareToIgnoreCase(f1.getTitle());
    }
}
