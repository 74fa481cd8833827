package com.tordarix.fileutils.diverse;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * The character repeated count times; empty for a count below one.
     */
    public static String getCopyChar(char ch, int count) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < count; i++) {
            result.append(ch);
        }
        return result.toString();
    }
}
