package com.tordarix.fileutils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * What to search: the folders and the file masks (such as "*.jpg"); no mask takes every file.
 */
public class FileCriteria {

    private List<String> paths = new ArrayList<String>();

    private List<Pattern> masks = new ArrayList<Pattern>();

    public void addPath(String path) {
        paths.add(path);
    }

    public List<String> getPaths() {
        return paths;
    }

    /**
     * Adds a mask in which "*" stands for any characters and "?" for one; "*.jpg;*.png" adds two.
     */
    public void addMask(String mask) {
        for (String one : mask.split(";")) {
            StringBuilder regex = new StringBuilder();
            for (String part : one.trim().split("(?=[*?])|(?<=[*?])")) {
                regex.append("*".equals(part) ? ".*" : "?".equals(part) ? "." : Pattern.quote(part));
            }
            masks.add(Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE));
        }
    }

    public boolean isMasksCheck(String fileName) {
        if (masks.isEmpty()) {
            return true;
        }
        for (Pattern mask : masks) {
            if (mask.matcher(fileName).matches()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Files of an iTunes library to take as well; nothing in the program sets them.
     */
    public List<String> getITunesFiles() {
        return new ArrayList<String>(0);
    }

    /**
     * No folder is excluded.
     */
    public boolean isPathsMinusCheck(String path) {
        return true;
    }

    /**
     * No size limit is set.
     */
    public boolean isSizeCheck(long size) {
        return true;
    }
}
