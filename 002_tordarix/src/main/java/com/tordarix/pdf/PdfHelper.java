package com.tordarix.pdf;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

/** Password protection of PDF files with pdfbox. */
public class PdfHelper {

    /** The permission bits a user can be given (print, modify, copy, annotate, fill in, accessibility, assemble, high quality print). */
    private static final int PERMISSION_BITS = 4 | 8 | 16 | 32 | 256 | 512 | 1024 | 2048;

    private static final int[] KEY_LENGTH = {40, 128, 128, 256};

    /** True when the file is encrypted, also when it cannot be opened without a password. */
    public static boolean isEncrypted(String file) throws IOException {
        try (PDDocument doc = Loader.loadPDF(new File(file))) {
            return doc.isEncrypted();
        } catch (InvalidPasswordException e) {
            return true;
        }
    }

    /**
     * Writes src to dst protected with the passwords; permissions are PDF permission bits, type is
     * 3 AES-256, 2 AES-128, 1 standard 128-bit RC4, 0 standard 40-bit RC4.
     */
    public static void protect(String src, String dst, String userPass, String ownerPass, int permissions, int type)
            throws IOException {
        // read whole, so dst may be src itself
        try (PDDocument doc = Loader.loadPDF(Files.readAllBytes(Path.of(src)))) {
            // the reserved bits stay set, bits 1 and 2 clear, the user bits as given
            AccessPermission ap = new AccessPermission(~(PERMISSION_BITS | 3) | (permissions & PERMISSION_BITS));
            StandardProtectionPolicy policy = new StandardProtectionPolicy(ownerPass, userPass, ap);
            policy.setEncryptionKeyLength(KEY_LENGTH[type]);
            policy.setPreferAES(type >= 2);
            doc.protect(policy);
            doc.save(new File(dst));
        }
    }

    /** Writes src to dst without any protection; ownerPass must be the owner password. */
    public static void unprotect(String src, String dst, String ownerPass) throws IOException {
        try (PDDocument doc = Loader.loadPDF(Files.readAllBytes(Path.of(src)), ownerPass)) {
            // opened with the user password the permissions are read-only, even when they grant all
            if (doc.getCurrentAccessPermission().isReadOnly()) {
                throw new IOException("The owner password is wrong");
            }
            doc.setAllSecurityToBeRemoved(true);
            doc.save(new File(dst));
        }
    }
}
