/*
 * Orders ListItem objects by title, ignoring case, so "apple" comes before "Banana"; other element
 * types throw ClassCastException, and null titles throw NullPointerException.
 */
package com.calbetro.safebox.utils;

import java.util.Comparator;

final class TitleComparator implements Comparator {
    final TemplateSelectorDialog owner;

    TitleComparator(TemplateSelectorDialog owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(Object left, Object right) {
        ListItem leftItem = (ListItem) left;
        ListItem rightItem = (ListItem) right;
        return leftItem.getTitle().compareToIgnoreCase(rightItem.getTitle());
    }
}
