/*
 * Builds a fixed folder tree once, creates the UI with the Disk usage tab shown and scans the
 * tree. It then checks the folder tree, the three views (this folder, top 100 and map) and their
 * exports. All tests share the static temp folder and the scan result. setView picks a view and
 * select picks a folder in the order a user would.
 */
package com.tordarix.dua;

import static com.tordarix.dua.DiskUsageCreater.*;
import static java.util.stream.Collectors.*;
import static org.junit.jupiter.api.Assertions.*;

import com.tordarix.dr.DuplicateRemover;
import com.tordarix.dua.filetable.FileListExportType;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.util.*;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Disk usage tab as DuplicateRemover builds it, on a folder tree scanned once.
 */
public class DiskUsageCreaterTest {

    @TempDir
    static Path dir;

    private static Path root;

    /**
     * Every file gets this modification time, so the exported date column is the same known text
     * on every row.
     */
    private static final FileTime TIME = FileTime.fromMillis(1700000000000L);

    @BeforeAll
    public static void build() throws Exception {
        // Layout: root holds a.txt (1 kB) and b.txt (2 kB), and sub holds c.bin (5 kB). Files
        // n1..n110 are i bytes each, with the even ones in sub/deep and the odd ones in other.
        // zero holds two 0-byte files, equal holds two 5-byte files, and sub/empty has no files.
        root = dir.resolve("root");
        write(root, "a.txt", 1024);
        write(root, "b.txt", 2048);
        write(root.resolve("sub"), "c.bin", 5120);
        for (int i = 1; i <= 110; i++) {
            write(root.resolve(i % 2 == 0 ? "sub/deep" : "other"), "n" + i, i);
        }
        for (String z : new String[] { "z1", "z2" }) {
            write(root.resolve("zero"), z, 0);
            write(root.resolve("equal"), z, 5);
        }
        Files.createDirectories(root.resolve("sub/empty"));

        Shell shell = new Shell(Display.getDefault());
        // The static shell is set before create runs, and close disposes it through the same
        // field.
        DuplicateRemover.shell = shell;
        Method create = DuplicateRemover.class.getDeclaredMethod("create", Shell.class);
        create.setAccessible(true);
        create.invoke(null, shell);
        DuplicateRemover.tabResult.getParent().setSelection(2); // Disk usage, so the map has a size
        // The size is fixed so the map has a known area to divide among the files.
        shell.setSize(800, 600);
        shell.open();
        scan(root.toString());
        // The scan runs in the background and is polled for up to 20 s. Events are pumped
        // meanwhile, since the UI is updated through them.
        long end = System.currentTimeMillis() + 20000;
        while (scanning && System.currentTimeMillis() < end) {
            pump();
        }
        assertFalse(scanning);
    }

    @AfterAll
    public static void close() {
        DuplicateRemover.shell.dispose();
    }

    private static void write(Path folder, String name, int size) throws Exception {
        Files.createDirectories(folder);
        Files.setLastModifiedTime(Files.write(folder.resolve(name), new byte[size]), TIME);
    }

    /**
     * Drains every pending event, then sleeps 10 ms so background work can progress.
     */
    private static void pump() throws InterruptedException {
        while (Display.getDefault().readAndDispatch()) {
        }
        Thread.sleep(10);
    }

    /** Selects the folder's tree item as a click does. */
    private static void select(String... path) {
        // The walk starts at the single root item and descends by child name. With no names, it
        // selects the root itself.
        TreeItem item = tree.getItem(0);
        for (String name : path) {
            item = Arrays.stream(item.getItems()).filter(i -> i.getText().equals(name)).findFirst().get();
        }
        tree.setSelection(item);
        tree.notifyListeners(SWT.Selection, new Event());
    }

    /** The view's control: the sash holds the tree, then the view's composite. */
    private static Control viewControl() {
        return ((Composite) tree.getParent().getChildren()[1]).getChildren()[0];
    }

    /** The table's rows, the given cells joined by spaces. */
    private static List<String> rows(int... cols) {
        return Arrays.stream(((Table) viewControl()).getItems())
                .map(i -> Arrays.stream(cols).mapToObj(i::getText).collect(joining(" ")))
                .collect(toList());
    }

    private static List<String> exported(int type) throws Exception {
        Path out = dir.resolve("out" + type);
        export(type, out.toString());
        return Files.readAllLines(out);
    }

    private static List<File> walk() throws Exception {
        try (Stream<Path> s = Files.walk(root)) {
            return s.map(Path::toFile).collect(toList());
        }
    }

    /**
     * Keys are the item texts joined with the platform separator from the root's text. They only
     * match the disk paths if the root item shows the full root path.
     */
    private static void collect(TreeItem item, String path, Map<String, List<String>> out) {
        out.put(path, ((TreeItemData) item.getData()).getList().stream()
                .map(f -> f.getFileName() + ":" + f.getSize()).sorted().collect(toList()));
        for (TreeItem c : item.getItems()) {
            collect(c, path + File.separator + c.getText(), out);
        }
    }

    @Test
    public void treeHoldsEveryFolderWithItsOwnFiles() throws Exception {
        Map<String, List<String>> disk = new TreeMap<>();
        for (File d : walk()) {
            if (d.isDirectory()) {
                // Every folder, including sub/empty with an empty list, is expected to list only
                // its own files, not its subfolders' files.
                disk.put(d.getPath(), Arrays.stream(d.listFiles(File::isFile))
                        .map(f -> f.getName() + ":" + f.length()).sorted().collect(toList()));
            }
        }
        Map<String, List<String>> shown = new TreeMap<>();
        assertEquals(1, tree.getItemCount());
        collect(tree.getItem(0), tree.getItem(0).getText(), shown);
        assertEquals(disk, shown);
    }

    @Test
    public void thisFolderShowsSizesPercentsAndExportsThem() throws Exception {
        setView(0);
        select();
        // Percents are of the folder's own files: 1024 / 3072 = 33.33 and 2048 / 3072 = 66.67.
        assertEquals(Set.of("a.txt 1 kB 33.33", "b.txt 2 kB 66.67"), Set.copyOf(rows(0, 1, 2)));

        String date = new Date(TIME.toMillis()).toString();
        // Row order is not fixed, so the data rows are sorted before comparing. The header stays
        // first.
        List<String> csv = exported(FileListExportType.CSV);
        assertEquals("File name;Size;Percent;Date modified;", csv.get(0));
        assertEquals(List.of("a.txt;1 kB;33.33;" + date + ";", "b.txt;2 kB;66.67;" + date + ";"),
                csv.subList(1, csv.size()).stream().sorted().collect(toList()));

        // Text columns are the widest cell plus three spaces. "File name" (9) gives 12, "Size" (4)
        // gives 7, "Percent" (7) gives 10, and the date column is the longer of "Date modified"
        // (13) and the date text, plus 3.
        String format = "%-12s%-7s%-10s%-" + (Math.max(13, date.length()) + 3) + "s";
        List<String> txt = exported(FileListExportType.TEXT);
        assertEquals(String.format(format, "File name", "Size", "Percent", "Date modified"), txt.get(0));
        assertEquals(List.of(String.format(format, "a.txt", "1 kB", "33.33", date),
                String.format(format, "b.txt", "2 kB", "66.67", date)),
                txt.subList(1, txt.size()).stream().sorted().collect(toList()));
    }

    @Test
    public void thisFolderOfZeroByteFilesShowsZeroPercent() throws Exception {
        setView(0);
        select("zero");
        // With a 0-byte total, every file shows 0.0 percent.
        assertEquals(Set.of("z1 0 B 0.0", "z2 0 B 0.0"), Set.copyOf(rows(0, 1, 2)));
    }

    @Test
    public void top100TakesTheLargestFilesOfTheSubtree() throws Exception {
        setView(1);
        select();
        // The subtree has 117 files. The top 100 are c.bin, b.txt, a.txt, then n110 down to n14.
        // No two of these share a size, so the order is fixed.
        List<String> expected = walk().stream().filter(File::isFile)
                .sorted(Comparator.comparingLong(File::length).reversed()).limit(100)
                .map(File::getName).collect(toList());
        assertEquals(expected, rows(0));
        // The second column holds the folder of the largest file, c.bin in sub.
        assertEquals(root.resolve("sub").toString(), rows(1).get(0));
    }

    /** The exported map's share of each file's colour, smallest first. */
    private static List<Double> mapShares(String... path) throws Exception {
        select(path);
        Path png = dir.resolve("map.png");
        export(FileListExportType.PNG, png.toString());
        BufferedImage img = ImageIO.read(png.toFile());
        Map<Integer, Long> pixels = new HashMap<>();
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                pixels.merge(img.getRGB(x, y), 1L, Long::sum);
            }
        }
        pixels.remove(0xFFFFFFFF); // white: the background and the gap between the parts
        return pixels.values().stream().map(n -> (double) n / img.getWidth() / img.getHeight()).sorted().collect(toList());
    }

    @Test
    public void mapAreasFollowTheFileSizes() throws Exception {
        setView(2);
        List<Double> shares = mapShares(); // a.txt 1 kB, b.txt 2 kB
        assertEquals(2, shares.size(), shares.toString());
        // 1 kB and 2 kB should cover about 1/3 and 2/3 of the map, within 0.02.
        assertEquals(1 / 3.0, shares.get(0), 0.02);
        assertEquals(2 / 3.0, shares.get(1), 0.02);
        shares = mapShares("equal");
        assertEquals(2, shares.size(), shares.toString());
        assertEquals(0.5, shares.get(0), 0.02);
        assertEquals(0.5, shares.get(1), 0.02);
    }
}
