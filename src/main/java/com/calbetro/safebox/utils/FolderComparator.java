package com.calbetro.safebox.utils;

import java.util.Comparator;

final class FolderComparator implements Comparator {

	FolderComparator(FolderAdapter folderAdapter) {
		adapter = folderAdapter;
	}

	@Override
	public final int compare(Object obj, Object obj1) {
		FileItem item = (FileItem)obj;
		FileItem item2 = (FileItem)obj1;
		return adapter.sortMode != 1 ? adapter.sortMode != 2 ? adapter.sortMode != 3 ? adapter.sortMode != 4 ? adapter.sortMode != 5 ? adapter.sortMode != 6 ? adapter.sortMode != 7 ? item.getName().compareToIgnoreCase(item2.getName()) : Long.valueOf(item2.getSize()).compareTo(Long.valueOf(item.getSize())) : Long.valueOf(item.getSize()).compareTo(Long.valueOf(item2.getSize())) : Long.valueOf(item2.getCreatedTime()).compareTo(Long.valueOf(item.getCreatedTime())) : Long.valueOf(item.getCreatedTime()).compareTo(Long.valueOf(item2.getCreatedTime())) : Long.valueOf(item2.getModifiedTime()).compareTo(Long.valueOf(item.getModifiedTime())) : Long.valueOf(item.getModifiedTime()).compareTo(Long.valueOf(item2.getModifiedTime())) : item2.getName().compareToIgnoreCase(item.getName());
	}

	final FolderAdapter adapter;
}
