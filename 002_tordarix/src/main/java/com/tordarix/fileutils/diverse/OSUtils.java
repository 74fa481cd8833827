package com.tordarix.fileutils.diverse;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

public class OSUtils {

    /**
     * Hands the folder or file to the desktop, which opens the folder or runs the file with its
     * program (xdg-open on Linux).
     */
    public static void openFolderOrRunFile(String path) {
        try {
            if (System.getProperty("os.name").toLowerCase().contains("linux")) {
                new ProcessBuilder("xdg-open", path).start();
            } else {
                Desktop.getDesktop().open(new File(path));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
