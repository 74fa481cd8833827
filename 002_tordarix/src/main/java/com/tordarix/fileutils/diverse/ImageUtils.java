package com.tordarix.fileutils.diverse;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Small picture hashes for finding similar images.
 */
public class ImageUtils {

    public static BufferedImage getBufferedImage(String path) throws IOException {
        BufferedImage result = ImageIO.read(new File(path));
        if (result == null) {
            throw new IOException("Not an image: " + path);
        }
        return result;
    }

    /**
     * Draws the image into width x height; smooth uses bilinear interpolation.
     */
    public static BufferedImage resizeImage(BufferedImage img, int width, int height, boolean smooth) {
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = result.createGraphics();
        if (smooth) {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        }
        g.drawImage(img, 0, 0, width, height, null);
        g.dispose();
        return result;
    }

    /**
     * Grey level (0 to 255) of each pixel, indexed [x][y].
     */
    public static int[][] convertToArray(BufferedImage img) {
        int[][] result = new int[img.getWidth()][img.getHeight()];
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                int rgb = img.getRGB(x, y);
                result[x][y] = (((rgb >> 16) & 0xFF) * 30 + ((rgb >> 8) & 0xFF) * 59 + (rgb & 0xFF) * 11) / 100;
            }
        }
        return result;
    }

    /**
     * One bit a pixel: 1 where the pixel is at least as light as the average.
     */
    public static byte[][] getHash(int[][] array) {
        long sum = 0;
        for (int[] column : array) {
            for (int value : column) {
                sum += value;
            }
        }
        double average = (double) sum / (array.length * array[0].length);
        byte[][] result = new byte[array.length][array[0].length];
        for (int x = 0; x < array.length; x++) {
            for (int y = 0; y < array[x].length; y++) {
                result[x][y] = (byte) (array[x][y] >= average ? 1 : 0);
            }
        }
        return result;
    }

    /**
     * True when at least percent (0 to 100) of the bits are equal; with rotateIgnore the second
     * hash is also tried turned by 90, 180 and 270 degrees.
     */
    public static boolean isSimilar(byte[][] hash1, byte[][] hash2, double percent, boolean rotateIgnore) {
        byte[][] turned = hash2;
        for (int turn = 0; turn < (rotateIgnore ? 4 : 1); turn++) {
            if (getEqualPercent(hash1, turned) >= percent) {
                return true;
            }
            turned = rotate(turned);
        }
        return false;
    }

    private static double getEqualPercent(byte[][] hash1, byte[][] hash2) {
        int equal = 0;
        for (int x = 0; x < hash1.length; x++) {
            for (int y = 0; y < hash1[x].length; y++) {
                if (hash1[x][y] == hash2[x][y]) {
                    equal++;
                }
            }
        }
        return 100.0 * equal / (hash1.length * hash1[0].length);
    }

    /**
     * The hash turned by 90 degrees clockwise.
     */
    private static byte[][] rotate(byte[][] hash) {
        int width = hash.length;
        int height = hash[0].length;
        byte[][] result = new byte[height][width];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                result[height - 1 - y][x] = hash[x][y];
            }
        }
        return result;
    }
}
