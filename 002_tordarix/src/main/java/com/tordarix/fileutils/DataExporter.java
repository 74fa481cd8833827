/*
 * Writes a table to a file or stream as space-aligned plain text, semicolon-separated CSV or an
 * HTML table. The table is a list of rows whose first row is the header. The int constants name
 * the formats, and EXTENSIONS maps each one to a wildcard file pattern. export with a file name
 * opens the file and delegates to export with a stream. That overload wraps the stream in a UTF-8
 * PrintStream, picks a writer by type and closes the stream when done.
 */
package com.tordarix.fileutils;

import com.tordarix.fileutils.diverse.FileUtils;
import com.tordarix.fileutils.diverse.StringUtils;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataExporter {

    public static final int TEXT = 1;
    
    public static final int CSV = 2;
    
    public static final int PNG = 3;
    
    public static final int HTML = 4;
    
    /**
     * Formats that are written as text; PNG is not among them.
     */
    public static final Set<Integer> TYPES_TEXT = new HashSet<>(Arrays.asList(TEXT, CSV, HTML));

    public static final Map<Integer, String> EXTENSIONS = new HashMap<>();

    static {
        EXTENSIONS.put(TEXT, "*.txt");
        EXTENSIONS.put(CSV, "*.csv");
        EXTENSIONS.put(PNG, "*.png");
        EXTENSIONS.put(HTML, "*.html");
    }

    public static void exportAsCSV(List<List<String>> listList, PrintStream out) {
        String delimiter = ";";
        // Every cell, including the last one in a row, is followed by ';', so a row a,b prints
        // 'a;b;'. Cell text is written as it is.
        for (String columnText : listList.get(0)) {
            out.print(columnText);
            out.print(delimiter);
        }
        out.println();
        for (int n = 1; n < listList.size(); n++) {
            List<String> list = listList.get(n);
            for (int i = 0; i < list.size(); i++) {
                out.print(list.get(i));
                out.print(delimiter);
            }
            out.println();
        }
    }

    public static void exportAsTxt(List<List<String>> listList, PrintStream out) {
        // Column count comes from the header row, so data rows must have no more cells than the
        // header or maxWidths would be indexed past its end.
        int[] maxWidths = new int[listList.get(0).size()];
        for (int i = 0; i < listList.get(0).size(); i++) {
            maxWidths[i] = listList.get(0).get(i).length();
        }
        for (int n = 1; n < listList.size(); n++) {
            List<String> list = listList.get(n);
            for (int i = 0; i < list.size(); i++) {
                if (maxWidths[i] < list.get(i).length()) {
                    maxWidths[i] = list.get(i).length();
                }
            }
        }
        for (int i = 0; i < maxWidths.length; i++) {
            // Adds a three-space gap: header 'Name' (4) with longest cell 'report.txt' (10) gives
            // width 13, so 'Name' is padded with 9 spaces.
            maxWidths[i] += 3;
        }
        for (int i = 0; i < listList.get(0).size(); i++) {
            out.print(listList.get(0).get(i));
            out.print(StringUtils.getCopyChar(' ', maxWidths[i] - listList.get(0).get(i).length()));
        }
        out.println();
        for (int n = 1; n < listList.size(); n++) {
            List<String> list = listList.get(n);
            for (int i = 0; i < list.size(); i++) {
                out.print(list.get(i));
                out.print(StringUtils.getCopyChar(' ', maxWidths[i] - list.get(i).length()));
            }
            out.println();
        }
    }

    public static void exportAsHtml(List<List<String>> listList, PrintStream out) {
        out.println("<!DOCTYPE HTML><html><head><meta charset=\"utf-8\"><title>Table</title></head><body>");
        out.println("<table border=\"1\">");
        out.println("<tr>");
        for (String columnText : listList.get(0)) {
            out.print("<th>");
            out.print(escapeHtml(columnText));
            out.print("</th>");
        }
        out.println("</tr>");
        for (int n = 1; n < listList.size(); n++) {
            out.println("<tr>");
            List<String> list = listList.get(n);
            for (int i = 0; i < list.size(); i++) {
                out.print("<td>");
                out.print(escapeHtml(list.get(i)));
                out.print("</td>");
            }
            out.println("</tr>");
        }
        out.println("</table>");
        out.println("</body></html>");
    }

    // Cell text (e.g. file names) must not be interpreted as markup.
    private static String escapeHtml(String text) {
        if (text == null) {
            // A null cell stays null, which PrintStream.print writes as the text 'null'.
            return null;
        }
        // '&' is replaced first; replacing it later would also rewrite the '&' of the entities
        // just inserted.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static void export(List<List<String>> listList, int type, String fileName) {
        try {
            // The stream is closed in finally even when writing fails. Any failure, including one
            // while opening, is printed and rethrown wrapped in RuntimeException.
            OutputStream os = FileUtils.openFileOutputStream(fileName);
            try {
                export(listList, type, os);
            } finally {
                os.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public static void export(List<List<String>> listList, int type, OutputStream os) {
        // An empty table writes nothing and leaves closing the stream to the caller.
        if (listList.isEmpty()) {
            return;
        }
        // UTF-8, as the HTML page declares
        PrintStream out = new PrintStream(os, false, StandardCharsets.UTF_8);
        try {
            switch (type) {
            case TEXT:
                exportAsTxt(listList, out);
                break;
            case CSV:
                exportAsCSV(listList, out);
                break;
            case HTML:
                exportAsHtml(listList, out);
                break;
            }
        } finally {
            // Closing flushes the buffered output (autoflush is off) and also closes os.
            out.close();
        }
    }
}
