/*
 * Tests PdfHelper's protect, unprotect and isEncrypted on small PDFs built in a JUnit temporary
 * directory. plainPdf writes a document whose page i fills a unit square at (i, i), and protect
 * encrypts it into a file named per type. The tests reopen the results with PDFBox's Loader using
 * no password, the user password or the owner password, and check the encryption settings, the
 * permissions, and that page content decrypts intact. plainPdf overwrites the same plain.pdf on
 * every call, so each result must be used before the next call.
 */
package com.tordarix.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Protect PDF and Unprotect PDF tabs' jobs, through PdfHelper as the tabs call it.
 */
public class PdfHelperTest {

    /** The bits of the tab's eight permission checks. */
    private static final int ALL = 2052 | 8 | 16 | 32 | 256 | 512 | 1024 | 4;

    /**
     * JUnit supplies a fresh directory for each test, so files from one test never reach another.
     */
    @TempDir
    Path dir;

    /** A PDF whose page i draws a square at (i, i). */
    private String plainPdf(int pages) throws IOException {
        // The fixed name means a later call replaces the earlier file, for example plainPdf(1)
        // followed by protect's plainPdf(2).
        File file = dir.resolve("plain.pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.addRect(i, i, 1, 1);
                    cs.fill();
                }
            }
            doc.save(file);
        }
        return file.getPath();
    }

    private static String content(PDDocument doc, int page) throws IOException {
        // ISO-8859-1 maps each byte to exactly one char, so content-stream operators such as "1 1
        // 1 1 re" stay searchable whatever other bytes the stream holds.
        return new String(doc.getPage(page).getContents().readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    private String protect(int permissions, int type) throws IOException {
        // The type is in the name, so the four cases in the first test write separate outputs.
        String dst = dir.resolve("protected" + type + ".pdf").toString();
        PdfHelper.protect(plainPdf(2), dst, "user", "owner", permissions, type);
        return dst;
    }

    @Test
    public void protectWithEachTypeAsksForPasswordAndGrantsTheChosenPermissions() throws IOException {
        // type -> permissions ticked on the tab, the encryption's V and key length
        int[][] cases = {{3, 2052 | 16, 5, 256}, {2, 0, 4, 128}, {1, 8 | 32 | 256 | 512 | 1024, 2, 128}, {0, 4, 1, 40}};
        assertFalse(PdfHelper.isEncrypted(plainPdf(1)));
        for (int[] c : cases) {
            String file = protect(c[1], c[0]);
            assertTrue(PdfHelper.isEncrypted(file));
            // A non-empty user password is set, so opening with no password must fail.
            assertThrows(InvalidPasswordException.class, () -> Loader.loadPDF(new File(file)).close());
            try (PDDocument doc = Loader.loadPDF(new File(file), "user")) {
                assertEquals(c[2], doc.getEncryption().getVersion(), "type " + c[0]);
                assertEquals(c[3], doc.getEncryption().getLength(), "type " + c[0]);
                assertFalse(doc.getCurrentAccessPermission().isOwnerPermission());
                // Masking with ALL keeps only the tab's eight bits, so other bits in the stored
                // value do not affect the check. For type 1 the result must equal
                // 8|32|256|512|1024.
                assertEquals(c[1], doc.getCurrentAccessPermission().getPermissionBytes() & ALL, "type " + c[0]);
            }
            try (PDDocument doc = Loader.loadPDF(new File(file), "owner")) {
                assertTrue(doc.getCurrentAccessPermission().isOwnerPermission());
                // Page 1 filled the square at (1, 1), so finding its operator proves the streams
                // decrypt with the owner password.
                assertTrue(content(doc, 1).contains("1 1 1 1 re"));
            }
        }
    }

    @Test
    public void unprotectNeedsTheOwnerPassword() throws IOException {
        String file = protect(ALL, 3);
        File dst = dir.resolve("open.pdf").toFile();
        assertThrows(IOException.class, () -> PdfHelper.unprotect(file, dst.getPath(), "wrong"));
        // every permission granted, yet the user password is still not the owner's
        assertThrows(IOException.class, () -> PdfHelper.unprotect(file, dst.getPath(), "user"));
        // Neither failed attempt may leave a partial output behind.
        assertFalse(dst.exists());

        PdfHelper.unprotect(file, dst.getPath(), "owner");
        assertFalse(PdfHelper.isEncrypted(dst.getPath()));
        try (PDDocument doc = Loader.loadPDF(dst)) {
            assertFalse(doc.isEncrypted());
            assertTrue(content(doc, 1).contains("1 1 1 1 re"));
        }
    }

    @Test
    public void protectCanWriteOverTheFileItReads() throws IOException {
        // the Protect tab lets the chosen file itself be the output; a large one must survive
        String file = plainPdf(600);
        // Source and destination are the same path. With 600 pages, page 599 checks that the whole
        // document survived being overwritten.
        PdfHelper.protect(file, file, "user", "owner", 0, 3);
        try (PDDocument doc = Loader.loadPDF(new File(file), "owner")) {
            assertTrue(content(doc, 599).contains("599 599 1 1 re"));
        }
    }
}
