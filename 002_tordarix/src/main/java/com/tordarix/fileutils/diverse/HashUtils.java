/*
 * Computes the MD5 of a file's content as hex text, streaming it through commons-codec.
 */
package com.tordarix.fileutils.diverse;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.digest.DigestUtils;

public class HashUtils {

    /**
     * Hex MD5 of the file's content.
     */
    public static String getMd5FromFile(String path) throws IOException {
        InputStream is = new FileInputStream(path);
        try {
            // The finally block closes the stream even when reading throws.
            return DigestUtils.md5Hex(is);
        } finally {
            is.close();
        }
    }
}
