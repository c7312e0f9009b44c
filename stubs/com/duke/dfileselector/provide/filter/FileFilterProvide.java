package com.duke.dfileselector.provide.filter;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Replacement for the DFileSelector library's file filter (not served by any registry): which
 * entries of a folder are listed. Folders are always listed, files when their name ends with one
 * of the suffixes (any, when suffixes is null) and their size is at least minSize bytes; names
 * starting with "." only when showHidden is true.
 */
public class FileFilterProvide implements FileFilter {

    private final String[] suffixes;
    private final boolean showHidden;
    private final long minSize;

    public FileFilterProvide(String[] suffixes, boolean showHidden, long minSize) {
        this.suffixes = suffixes;
        this.showHidden = showHidden;
        this.minSize = minSize;
    }

    @Override
    public boolean accept(File file) {
        if (!showHidden && file.getName().startsWith(".")) {
            return false;
        }
        if (file.isDirectory()) {
            return true;
        }
        if (file.length() < minSize) {
            return false;
        }
        if (suffixes == null) {
            return true;
        }
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String suffix : suffixes) {
            if (name.endsWith(suffix.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }
}
