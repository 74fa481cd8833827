/*
 * Exports a small three-column table in the text, CSV and HTML formats to a file and checks the
 * exact lines. It also checks HTML escaping and UTF-8, and that an empty table writes nothing to a
 * stream.
 */
package com.tordarix.fileutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DataExporter's formats, written to a file as the ExportDuplicates example writes its groups.
 */
public class DataExporterTest {

    private static final List<List<String>> TABLE = List.of(
        List.of("Group", "Path", "Size"),
        List.of("1", "/a/long name.txt", "12"),
        List.of("1", "/b/x", "12"));

    @TempDir
    Path dir;

    private List<String> export(List<List<String>> table, int type) throws IOException {
        // The out folder is not created here, so export must create the parent folders itself.
        Path file = dir.resolve("out/table");
        DataExporter.export(table, type, file.toString());
        return Files.readAllLines(file);
    }

    @Test
    public void textPadsEachColumnToItsWidestCellAndThreeSpaces() throws IOException {
        // Widths are the widest cell plus 3: "Group" 5 → 8, "/a/long name.txt" 16 → 19, "Size" 4 →
        // 7. The last column is padded too.
        assertEquals(List.of(
            "Group   Path               Size   ",
            "1       /a/long name.txt   12     ",
            "1       /b/x               12     "), export(TABLE, DataExporter.TEXT));
    }

    @Test
    public void csvEndsEveryCellWithASemicolon() throws IOException {
        assertEquals(List.of("Group;Path;Size;", "1;/a/long name.txt;12;", "1;/b/x;12;"),
            export(TABLE, DataExporter.CSV));
    }

    @Test
    public void htmlEscapesTheCells() throws IOException {
        // The first row becomes th header cells and the later rows become td cells. Lines are
        // joined back with \n for the checks.
        String html = String.join("\n", export(List.of(List.of("A<B"), List.of("<i>Tom & \"Jerry\"</i>")),
            DataExporter.HTML));
        assertTrue(html.contains("<th>A&lt;B</th>"), html);
        assertTrue(html.contains("<td>&lt;i&gt;Tom &amp; &quot;Jerry&quot;&lt;/i&gt;</td>"), html);
        assertFalse(html.contains("<i>"), html);
        assertTrue(html.endsWith("</table>\n</body></html>"), html);
        // readAllLines decodes UTF-8, so é only matches if the file was written as UTF-8.
        assertTrue(export(List.of(List.of("Path"), List.of("/a/café.txt")), DataExporter.HTML)
            .contains("<td>/a/café.txt</td></tr>")); // read as UTF-8, as declared
    }

    @Test
    public void emptyTableWritesNothing() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataExporter.export(List.of(), DataExporter.TEXT, out);
        assertEquals(0, out.size());
    }
}
