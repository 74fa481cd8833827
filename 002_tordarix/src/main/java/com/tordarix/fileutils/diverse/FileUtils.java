package com.tordarix.fileutils.diverse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class FileUtils {

    private static final String[] UNITS = new String[] {"B", "kB", "MB", "GB", "TB"};

    /**
     * Opens the file for writing, making its missing folders first.
     */
    public static OutputStream openFileOutputStream(String fileName) throws IOException {
        File parent = new File(fileName).getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return new FileOutputStream(fileName);
    }

    /**
     * Size in the largest unit that keeps it at least one: 1536 gives "1.5 kB".
     */
    public static String readableFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        int group = Math.min((int) (Math.log10(size) / Math.log10(1024)), UNITS.length - 1);
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + UNITS[group];
    }

    /**
     * Folder of a file path: everything before the last separator.
     */
    public static String getFolder(String path) {
        return new File(path).getParent();
    }
}
