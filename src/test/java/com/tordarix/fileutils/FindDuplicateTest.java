/*
 * Runs each duplicate method through FindDuplicate over folders a and b in a temp folder. The test
 * waits on a latch for the done callback, then turns the grouped CLFiles into sets of relative
 * paths. One test drives FileSearch directly to check that done fires once. Another calls DMMD5's
 * own steps on files that do not exist.
 */
package com.tordarix.fileutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tordarix.callback.Function;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The duplicate methods' own rules, run through FindDuplicate over two folders.
 */
public class FindDuplicateTest {

    @TempDir
    Path dir;

    /**
     * Runs the search over folders a and b and gives the file names of each group found.
     */
    private List<Set<String>> find(ADuplicateMethod method) throws InterruptedException {
        // The list callback may run on another thread and may run more than once. Each call
        // replaces the contents, so only the last list is kept, and access is synchronized.
        final List<CLFile> found = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        FileCriteria fc = new FileCriteria();
        fc.addPath(dir.resolve("a").toString());
        fc.addPath(dir.resolve("b").toString());
        new FindDuplicate(method, new AListFileAction() {
            @Override
            public void action(List<CLFile> list) {
                synchronized (found) {
                    found.clear();
                    found.addAll(list);
                }
            }
        }, new Function() {
            @Override
            public void execute() {
                done.countDown();
            }
        }).find(fc);
        assertTrue(done.await(60, TimeUnit.SECONDS));
        List<Set<String>> groups = new ArrayList<>();
        // Groups are read in number order from 1 to 99 and empty numbers are skipped. A group
        // numbered 100 or higher would not be reported.
        for (int group = 1; group < 100; group++) {
            Set<String> names = new TreeSet<>();
            for (CLFile f : found) {
                if (f.getGroup() == group) {
                    names.add(dir.relativize(Path.of(f.getPath())).toString());
                }
            }
            if (!names.isEmpty()) {
                groups.add(names);
            }
        }
        return groups;
    }

    private void write(String name, String text) throws IOException {
        Path p = dir.resolve(name);
        Files.createDirectories(p.getParent());
        Files.writeString(p, text);
    }

    private void writeImage(String name, int width, int height, int turns) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        // A white left half; each turn moves it a quarter round: top, right, bottom.
        int[][] half = {{0, 0, width / 2, height}, {0, 0, width, height / 2},
            {width / 2, 0, width, height}, {0, height / 2, width, height}};
        int[] r = half[turns];
        g.fillRect(r[0], r[1], r[2] - r[0], r[3] - r[1]);
        g.dispose();
        File file = dir.resolve(name).toFile();
        file.getParentFile().mkdirs();
        ImageIO.write(img, "png", file);
    }

    @Test
    public void contentGroupsCopiesButNotSameSizeOtherContent() throws Exception {
        write("a/one.txt", "hello");
        write("b/copy of one.txt", "hello");
        write("b/other.txt", "world");
        write("b/single.txt", "longer text");
        // other.txt has the same 5-byte size as the copies but different content, so only the
        // hello pair groups.
        assertEquals(List.of(Set.of("a/one.txt", "b/copy of one.txt")), find(new DMMD5()));
    }

    @Test
    public void fileSearchCallsDoneOnceAfterTheLastFolder() throws Exception {
        // The empty folder and the 500 files in b are walked separately. done must still fire
        // once, after both, with all 500 files.
        Files.createDirectories(dir.resolve("a/empty")); // walked by a thread of its own
        for (int i = 0; i < 500; i++) {
            write("b/f" + i, "x");
        }
        final FileSearch search = new FileSearch(false);
        final List<Integer> seen = new ArrayList<>();
        search.setDone(new Function() {
            @Override
            public void execute() {
                seen.add(search.getForAnalize().size());
            }
        });
        FileCriteria fc = new FileCriteria();
        fc.addPath(dir.resolve("a").toString());
        fc.addPath(dir.resolve("b").toString());
        search.searchAllFiles(fc);
        // There is no latch here, so the test polls isWorkeNow until the search ends.
        while (search.isWorkeNow()) {
            Thread.sleep(10);
        }
        assertEquals(List.of(500), seen);
    }

    @Test
    public void contentLeavesOutAFileThatCannotBeRead() {
        DMMD5 method = new DMMD5();
        CLFile gone = new CLFile(dir.resolve("gone.txt").toString(), 5, new Date());
        CLFile gone2 = new CLFile(dir.resolve("gone2.txt").toString(), 5, new Date());
        method.getFiles(new ArrayList<>(List.of(gone, gone2)));
        // Neither file exists on disk, so neither can be read, and nothing is left to group.
        assertTrue(method.suspend(List.of(gone, gone2)).isEmpty());
    }

    @Test
    public void propertiesGroupByTheChosenFlags() throws Exception {
        write("a/song.mp3", "12345");
        write("b/song.mp3", "abcde");
        write("b/renamed.mp3", "12345");
        write("b/song.txt", "12345");
        // With all three flags, only the same-named song.mp3 pair groups, although their contents
        // differ.
        assertEquals(List.of(Set.of("a/song.mp3", "b/song.mp3")), find(new DMFileProperty(true, true, true)));
        // With only the second flag, renamed.mp3 joins the group, while song.txt stays out despite
        // the same 5-byte size.
        List<Set<String>> byExt = find(new DMFileProperty(false, true, false));
        assertEquals(List.of(Set.of("a/song.mp3", "b/song.mp3", "b/renamed.mp3")), byExt);
    }

    @Test
    public void similarImagesFindAResizedCopy() throws Exception {
        writeImage("a/photo.png", 64, 48, 0);
        writeImage("b/small.png", 32, 24, 0);
        writeImage("b/other.png", 64, 48, 2);
        write("b/notes.png", "not a picture");
        // small.png is photo.png at half size and groups with it. other.png has its white half on
        // the right, and notes.png is not an image, so neither joins.
        assertEquals(List.of(Set.of("a/photo.png", "b/small.png")), find(new DMSimilarImage(90, false)));
    }

    @Test
    public void rotatedImageIsSimilarOnlyWhenRotationIsIgnored() throws Exception {
        writeImage("a/photo.png", 64, 64, 0);
        writeImage("b/turned.png", 64, 64, 1);
        // turned.png has its white half on the top, a quarter turn from photo.png's left half. It
        // matches only when the second argument is true.
        assertEquals(List.of(), find(new DMSimilarImage(90, false)));
        assertEquals(List.of(Set.of("a/photo.png", "b/turned.png")), find(new DMSimilarImage(90, true)));
    }
}
