/*
 * Checks the search tab end to end on the shared UI that ResultCreaterTest.build creates. It first
 * starts with no folders, then lists two folders, adds a *.txt type through the Add dialog and
 * searches by same properties. The groups that reach the result table are compared by path.
 */
package com.tordarix.dr;

import static com.tordarix.dr.SearcheCreater.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Search tab as DuplicateRemover builds it, handing its groups to the Search result tab.
 */
public class SearcheCreaterTest {

    @TempDir
    Path dir;

    @BeforeAll
    public static void build() throws Exception {
        ResultCreaterTest.build();
    }

    @AfterAll
    public static void close() {
        ResultCreaterTest.close();
    }

    /**
     * Depth-first search for the first Button with the given text under parent. Returns null if
     * none is found.
     */
    private static Button button(Composite parent, String text) {
        for (Control c : parent.getChildren()) {
            if (c instanceof Button && ((Button) c).getText().equals(text)) {
                return (Button) c;
            }
            Button b = c instanceof Composite ? button((Composite) c, text) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    private static void click(Button b) {
        b.notifyListeners(SWT.Selection, new Event());
    }

    private void write(String name, String text) throws Exception {
        Files.createDirectories(dir.resolve(name).getParent());
        Files.writeString(dir.resolve(name), text);
    }

    @Test
    public void startSearchesTheListedFoldersByTheChosenMethodAndTypes() throws Exception {
        // With no folder listed, Start only shows an Information box and the button keeps its
        // Start text.
        assertEquals(List.of("Information"), ResultCreaterTest.answer(() -> click(startButton), SWT.OK));
        assertEquals("Start", startButton.getText());
        assertFalse(DuplicateRemover.statusBar.getVisible());

        // The two SONG.TXT files differ in content. one.txt and two.txt share content but not
        // name. The x.dat pair is outside *.txt. Only the SONG.TXT pair is expected to form a
        // group, so *.txt also matched the upper-case extension.
        write("a/SONG.TXT", "12345");
        write("b/SONG.TXT", "abcde");
        write("a/one.txt", "hello");
        write("b/two.txt", "hello");
        write("a/x.dat", "same");
        write("b/x.dat", "same");
        for (String folder : List.of("a", "b")) {
            new TableItem(table, SWT.NONE).setText(dir.resolve(folder).toString()); // as Add... does
        }
        Display display = Display.getDefault();
        List<Boolean> okShown = new ArrayList<>();
        // The Add dialog is modal, so its fields are filled from a timer that runs inside its
        // loop. The timer also checks that OK is laid out at least its preferred height and lies
        // inside the client area before pressing it.
        display.timerExec(100, () -> {
            for (Shell s : display.getShells()) {
                if (s.getText().equals("Add")) {
                    Control[] c = s.getChildren();
                    ((Text) c[1]).setText("Text");
                    ((Text) c[3]).setText("*.txt");
                    Rectangle ok = c[4].getBounds();
                    okShown.add(ok.height >= c[4].computeSize(SWT.DEFAULT, SWT.DEFAULT).y
                            && ok.y + ok.height <= s.getClientArea().height);
                    click((Button) c[4]);
                }
            }
        });
        click(button(tableTypes.getParent(), "Add..."));
        assertEquals(List.of(true), okShown);
        button(startButton.getParent(), "Same content").setSelection(false);
        button(startButton.getParent(), "Same properties:").setSelection(true);

        click(startButton);
        assertEquals("Stop", startButton.getText());
        // The search runs in the background. Events are pumped for up to 2000 × 10 ms = 20 s,
        // until the button turns back from Stop to Start.
        for (int i = 0; i < 2000 && startButton.getText().equals("Stop"); i++) {
            display.readAndDispatch();
            Thread.sleep(10);
        }
        assertEquals("Start", startButton.getText());
        Map<String, Set<String>> groups = new TreeMap<>();
        for (TableItem ti : ResultCreater.tableResult.getItems()) {
            // Column 4 is the group number, and columns 0 and 1 are the folder and the file name.
            // Grouping into a TreeMap makes the expected list independent of row order.
            groups.computeIfAbsent(ti.getText(4), g -> new TreeSet<>()).add(dir.relativize(Path.of(ti.getText(0), ti.getText(1))).toString());
        }
        assertEquals(List.of(Set.of("a/SONG.TXT", "b/SONG.TXT")), new ArrayList<>(groups.values()));
    }
}
