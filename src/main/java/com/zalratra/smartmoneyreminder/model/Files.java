/*
 * Tracks one file's name, size, progress and backup flag. The File constructor reads the name and
 * length once, and starts at progress 0 with the file not yet backed up.
 */
package com.zalratra.smartmoneyreminder.model;

import java.io.File;

public class Files {
    public String name;
    public File file;
    public int progress;
    public boolean hasBeenBackup;
    public long size;

    public Files() {

    }

    public Files(File file) {

        this.name = file.getName();
        this.file = file;
        this.progress = 0;
        this.hasBeenBackup = false;
        this.size = file.length();
    }
}
