/*
 * Scrolls the owner's list so the item at selectedPosition sits 5 pixels below the top edge of the
 * list.
 */
package com.calbetro.safebox.utils;

final class ListScrollRunnable implements Runnable {
    final TemplateSelectorDialog owner;

    ListScrollRunnable(TemplateSelectorDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.listView.setSelectionFromTop(owner.selectedPosition, 5); // with some padding
    }
}
