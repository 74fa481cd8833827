/*
 * Drives the result tab through its real widgets. build creates the whole DuplicateRemover UI once
 * on a shell. file and publish feed CLFile groups in as a search would. The helpers then press
 * toolbar buttons, open their menus, tick table rows and answer native message boxes by polling on
 * a timer. Each test starts from an empty result list, and the static UI is shared with
 * SearcheCreaterTest, which calls build and close.
 */
package com.tordarix.dr;

import static com.tordarix.dr.DuplicateRemover.*;
import static com.tordarix.dr.ResultCreater.*;
import static org.junit.jupiter.api.Assertions.*;

import com.tordarix.fileutils.CLFile;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.sound.sampled.*;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.*;
import org.eclipse.swt.widgets.Control;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Search result tab as DuplicateRemover builds it.
 */
public class ResultCreaterTest {

    @TempDir
    Path dir;

    private static Display display;

    /**
     * create is private, so it is called through reflection. It builds every tab on the shell that
     * the tests then reach through the statically imported fields.
     */
    @BeforeAll
    public static void build() throws Exception {
        display = Display.getDefault();
        shell = new Shell(display);
        Method create = DuplicateRemover.class.getDeclaredMethod("create", Shell.class);
        create.setAccessible(true);
        create.invoke(null, shell);
        shell.open();
    }

    @AfterAll
    public static void close() {
        shell.dispose();
    }

    /**
     * Empties the results and recomputes the totals, so each test's counts start at zero whatever
     * an earlier test published.
     */
    @BeforeEach
    public void clear() {
        removeAll(); // as the Search tab's Start does
        calcTotal();
    }

    /**
     * Every file is 10 zero bytes on disk with a size of 10, so two checked files total 20 B in
     * the status label.
     */
    private CLFile file(String name, int group, long date) throws Exception {
        CLFile f = new CLFile(Files.write(dir.resolve(name), new byte[10]).toString(), 10, new Date(date));
        f.setGroup(group);
        return f;
    }

    private static void publish(CLFile... files) {
        addResult(new ArrayList<>(List.of(files)));
    }

    /**
     * The toolbar is taken as the first child of the result tab's control, and each of its
     * children is cast to Button. If no button has the text, get() throws.
     */
    private static Button button(String text) {
        Composite bar = (Composite) ((Composite) tabResult.getControl()).getChildren()[0];
        return (Button) Arrays.stream(bar.getChildren()).filter(c -> ((Button) c).getText().equals(text)).findFirst().get();
    }

    /** Presses the toolbar button, returns the item of its menu. */
    private static MenuItem item(String button, String text) throws Exception {
        // Pressing the ButtonMenu recomputes every item's enabled state and shows the menu.
        // Without this press, getEnabled would reflect the previous opening.
        button(button).notifyListeners(SWT.Selection, new Event());
        // The shown pop-up is found by reading the shell's private menus array through reflection
        // and taking the visible one. It is hidden again before the item is returned.
        Field menus = Decorations.class.getDeclaredField("menus");
        menus.setAccessible(true);
        for (Menu m : (Menu[]) menus.get(shell)) {
            if (m != null && m.getVisible()) {
                m.setVisible(false);
                for (MenuItem mi : m.getItems()) {
                    if (mi.getText().equals(text)) {
                        return mi;
                    }
                }
            }
        }
        throw new AssertionError(text);
    }

    /** Chooses the menu item, answering the native message boxes in turn; returns their titles. */
    private static List<String> choose(String button, String text, int... answers) throws Exception {
        MenuItem item = item(button, text);
        return answer(() -> item.notifyListeners(SWT.Selection, new Event()), answers);
    }

    /** Runs the action, answering the native message boxes it opens in turn; returns their titles. */
    static List<String> answer(Runnable action, int... answers) throws Exception {
        // A 20 ms timer polls the display's modal dialog. Each time a message box is up and
        // answers remain, it records the box title and emits the GTK response signal with the next
        // answer code, which closes the box. The timer re-arms itself on every run, so it keeps
        // firing inside the nested loop of each dialog that action opens.
        List<String> titles = new ArrayList<>();
        Method modal = Display.class.getDeclaredMethod("getModalDialog");
        modal.setAccessible(true);
        Field handle = MessageBox.class.getDeclaredField("handle");
        handle.setAccessible(true);
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                try {
                    Object box = modal.invoke(display);
                    // At most answers.length boxes are answered. For example, with answers SWT.YES
                    // and SWT.OK, the first box gets YES, the second gets OK, and a third would
                    // stay open.
                    if (box != null && titles.size() < answers.length) {
                        titles.add(((MessageBox) box).getText());
                        OS.g_signal_emit_by_name(handle.getLong(box), OS.response, answers[titles.size() - 1]);
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                display.timerExec(20, this);
            }
        };
        display.timerExec(20, answer);
        action.run();
        // Cancels the polling timer once action has returned, so it cannot answer boxes opened by
        // a later test.
        display.timerExec(-1, answer);
        return titles;
    }

    /**
     * With SWT.CHECK the matching row is ticked. Any other detail unticks it, so a plain click
     * also clears the check. Every row with that name is also selected before the selection event
     * is sent with that detail.
     */
    private static void click(String name, int detail) {
        for (TableItem ti : tableResult.getItems()) {
            if (ti.getText(1).equals(name)) {
                ti.setChecked(detail == SWT.CHECK);
                tableResult.setSelection(ti);
            }
        }
        Event e = new Event();
        e.detail = detail;
        tableResult.notifyListeners(SWT.Selection, e);
    }

    /**
     * Names are sorted and comma-joined, so the result does not depend on table order. An empty
     * check list gives an empty string.
     */
    private static String checked() {
        TreeSet<String> names = new TreeSet<>();
        getListChecked().forEach(f -> names.add(f.getFileName()));
        return String.join(",", names);
    }

    @Test
    public void rowsGroupedGreyAndCounted() throws Exception {
        CLFile a = file("a", 1, 0), b = file("b", 1, 0);
        publish(a, b);
        CLFile[] again = { a, b, file("c", 1, 0), file("d", 2, 0), file("e", 2, 0) };
        // a and b are published twice but the table ends with five rows, not seven. The totals
        // then read 5 files in 2 groups, so 5 − 2 = 3 duplicates.
        publish(again);
        List<String> groups = new ArrayList<>();
        for (TableItem ti : tableResult.getItems()) {
            groups.add(ti.getText(4));
            // Only group 2's rows have the gray background, so groups alternate their row colour.
            assertEquals(ti.getText(4).equals("2"), COLOR_GRAY.equals(ti.getBackground()));
        }
        assertEquals(List.of("1", "1", "1", "2", "2"), groups);
        assertEquals("3 duplicates, 2 groups, 5 files, 0 selected (0 B)", labelTotal.getText());
        click("a", SWT.CHECK);
        click("e", SWT.CHECK);
        // a and e are 10 B each, so ticking them gives 2 selected, 20 B.
        assertEquals("3 duplicates, 2 groups, 5 files, 2 selected (20 B)", labelTotal.getText());
    }

    @Test
    public void selectionCommands() throws Exception {
        for (String text : List.of("Deselect all", "Select all", "Invert selection")) {
            // With no results, every selection command and the automatic button are disabled.
            assertFalse(item("Selection", text).getEnabled(), text);
        }
        assertFalse(button("Select automatically").getEnabled());
        publish(file("a", 1, 0), file("b", 1, 0), file("c", 2, 0));
        choose("Selection", "Select all");
        assertEquals("a,b,c", checked());
        choose("Selection", "Deselect all");
        assertEquals("", checked());
        click("c", SWT.CHECK);
        choose("Selection", "Invert selection");
        assertEquals("a,b", checked());
        assertTrue(labelTotal.getText().endsWith("2 selected (20 B)"));
    }

    @Test
    public void selectAutomaticallyKeepsFirstByOrder() throws Exception {
        // With Keep the newest, each group's newest file stays unticked. Group 1 keeps b (3000),
        // ticking a (1000) and c (2000). Group 2 keeps d (5000), ticking e (4000). That gives
        // a,c,e.
        publish(file("a", 1, 1000), file("b", 1, 3000), file("c", 1, 2000), file("d", 2, 5000), file("e", 2, 4000));
        // The dialog is modal and blocks the button press below, so it is answered from a timer
        // that fires inside its event loop.
        display.timerExec(100, () -> {
            for (Shell s : display.getShells()) {
                if (s.getText().equals("Select automatically")) {
                    Control[] c = s.getChildren();
                    ((Button) c[0]).setSelection(false);
                    ((Button) c[1]).setSelection(true); // Keep the newest
                    c[4].notifyListeners(SWT.Selection, new Event()); // OK
                }
            }
        });
        button("Select automatically").notifyListeners(SWT.Selection, new Event());
        assertEquals("a,c,e", checked());
    }

    private static List<String> previewNames() {
        List<String> names = new ArrayList<>();
        listPreviewItemGroup.forEach(g -> names.add(g.getText()));
        return names;
    }

    @Test
    public void removeDeletesCheckedFilesAndTheirPreview() throws Exception {
        publish(file("a.png", 1, 0), file("b.png", 1, 0), file("c.png", 2, 0));
        assertFalse(item("Action", "Remove").getEnabled());
        click("a.png", SWT.CHECK);
        click("c.png", SWT.CHECK);
        // After the last click selects c.png, the preview lists only c.png, even though a.png is
        // also ticked.
        assertEquals(List.of("c.png"), previewNames());
        // Answering NO to the Question box leaves everything as it was, and no status bar appears.
        assertEquals(List.of("Question"), choose("Action", "Remove", SWT.NO));
        assertFalse(statusBar.getVisible());
        choose("Action", "Remove", SWT.YES);
        // Removal is awaited by pumping events, up to 1000 × 10 ms, until at most one row remains.
        for (int i = 0; i < 1000 && tableResult.getItemCount() > 1; i++) {
            display.readAndDispatch();
            Thread.sleep(10);
        }
        assertArrayEquals(new String[] { "b.png" }, dir.toFile().list());
        assertEquals("0 duplicates, 1 groups, 1 files, 0 selected (0 B)", labelTotal.getText());
        // Whether b.png is previewed depends on whether a row is still selected after removal, so
        // both outcomes are accepted.
        assertEquals(tableResult.getSelectionIndex() < 0 ? List.of() : List.of("b.png"), previewNames());
        assertFalse(statusBar.getVisible());
    }

    @Test
    public void removeOfMoreThan20IsRefused() throws Exception {
        // Each file is published on its own but all are in group 1, so Select all ticks 21 files.
        for (int i = 0; i < 21; i++) {
            publish(file("f" + i, 1, 0));
        }
        choose("Selection", "Select all");
        // After YES, the Not registered box follows and nothing is deleted, so all 21 files stay
        // on disk.
        assertEquals(List.of("Question", "Not registered"), choose("Action", "Remove", SWT.YES, SWT.OK));
        assertFalse(statusBar.getVisible());
        assertEquals(21, dir.toFile().list().length);
    }

    @Test
    public void previewShowsPictureAndMusicTags() throws Exception {
        publish(file("p.png", 1, 0), file("s.wav", 1, 0), file("x.txt", 2, 0));
        // The placeholder bytes of p.png and s.wav are overwritten with a real 200 × 100 PNG and a
        // 1-second 8 kHz mono WAV. The WAV is then given artist, album and title tags.
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("p.png").toFile());
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[16000]),
                new AudioFormat(8000, 16, 1, true, false), 8000), AudioFileFormat.Type.WAVE, dir.resolve("s.wav").toFile());
        AudioFile audio = AudioFileIO.read(dir.resolve("s.wav").toFile());
        audio.getTagOrCreateAndSetDefault().setField(FieldKey.ARTIST, "The Artist");
        audio.getTag().setField(FieldKey.ALBUM, "The Album");
        audio.getTag().setField(FieldKey.TITLE, "The Title");
        audio.commit();
        // SWT.NONE selects the row without ticking it. The preview then shows labels for group 1:
        // the image size and the WAV's three tags.
        click("p.png", SWT.NONE);
        Image picture = listPreviewImage.stream().filter(i -> i != null).findFirst().get();
        List<String> labels = new ArrayList<>();
        listPreviewItemGroup.forEach(g -> Arrays.stream(g.getChildren())
                .filter(c -> c instanceof Label).forEach(c -> labels.add(((Label) c).getText())));
        assertTrue(labels.containsAll(List.of("200x100", "The Artist", "The Album", "The Title")), labels.toString());
        click("x.txt", SWT.NONE);
        // A row whose group has nothing to preview hides the preview area.
        assertFalse(scrolledCompPreview.getVisible());
        removeAll(); // the cached picture goes with the results
        assertTrue(picture.isDisposed());
    }
}
