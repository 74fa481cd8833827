package com.tordarix.fileutils.diverse;

public class MathUtils {

    /**
     * Rounds to the given number of decimal places: round(2.346, 2) is 2.35; NaN gives 0.
     */
    public static double round(double value, int places) {
        double scale = Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }
}
