/*
 * One row of the selector list: a name relative to the selector's current directory, or ".." for
 * the parent, plus its check state.
 */
package com.calbetro.utils;

public final class FileEntry {
    public String  name;

    public boolean checked;

    public FileEntry(FileSelector owner, String name) {
        this.owner = owner;
        this.name = "";
        this.checked = false;
        this.name = name;
    }

    final FileSelector owner;
}
