/*
 * Orders FileItems by the sort mode held in the owning FolderAdapter, reading it afresh on each
 * comparison.
 */
package com.calbetro.safebox.utils;

import java.util.Comparator;

final class FolderComparator implements Comparator {

	FolderComparator(FolderAdapter folderAdapter) {
		adapter = folderAdapter;
	}

	@Override
	public final int compare(Object left, Object right) {
		FileItem leftItem = (FileItem)left;
		FileItem rightItem = (FileItem)right;
		// Mode 1 is name descending, 2 and 3 modified time ascending and descending, 4 and 5
		// created time likewise, 6 and 7 size likewise, and any other value name ascending. Names
		// compare case-insensitively, and a null name throws.
		return adapter.sortMode != 1 ? adapter.sortMode != 2 ? adapter.sortMode != 3 ? adapter.sortMode != 4 ? adapter.sortMode != 5 ? adapter.sortMode != 6 ? adapter.sortMode != 7 ? leftItem.getName().compareToIgnoreCase(rightItem.getName()) : Long.valueOf(rightItem.getSize()).compareTo(Long.valueOf(leftItem.getSize())) : Long.valueOf(leftItem.getSize()).compareTo(Long.valueOf(rightItem.getSize())) : Long.valueOf(rightItem.getCreatedTime()).compareTo(Long.valueOf(leftItem.getCreatedTime())) : Long.valueOf(leftItem.getCreatedTime()).compareTo(Long.valueOf(rightItem.getCreatedTime())) : Long.valueOf(rightItem.getModifiedTime()).compareTo(Long.valueOf(leftItem.getModifiedTime())) : Long.valueOf(leftItem.getModifiedTime()).compareTo(Long.valueOf(rightItem.getModifiedTime())) : rightItem.getName().compareToIgnoreCase(leftItem.getName());
	}

	final FolderAdapter adapter;
}
