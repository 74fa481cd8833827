/*
 * Command-line run of the duplicate search: args[0] picks the export format, args[1] is the output
 * file and every later argument is a folder. FindDuplicate with the MD5 method publishes groups to
 * a listener that refills a shared list, and a latch released by the done callback keeps main
 * waiting until the search ends. The final list is then sorted and exported as a table with a
 * header row.
 */
package com.tordarix.fileutils.example;

import com.tordarix.callback.Function;
import com.tordarix.fileutils.AListFileAction;
import com.tordarix.fileutils.CLFile;
import com.tordarix.fileutils.DMMD5;
import com.tordarix.fileutils.DataExporter;
import com.tordarix.fileutils.FileCriteria;
import com.tordarix.fileutils.FindDuplicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Example for the fileutils library: finds the files with the same content in the given folders
 * and writes their groups to a file.
 * Arguments: TEXT|CSV|HTML output-file folder...
 */
public class ExportDuplicates {

    public static void main(String[] args) throws InterruptedException {
        // This index selects from types below, so both lists keep the same order: TEXT 0, CSV 1,
        // HTML 2.
        int type = Arrays.asList("TEXT", "CSV", "HTML").indexOf(args[0].toUpperCase());
        int[] types = new int[] {DataExporter.TEXT, DataExporter.CSV, DataExporter.HTML};
        FileCriteria fc = new FileCriteria();
        // Folders start at index 2; with only two arguments no path is added.
        for (int i = 2; i < args.length; i++) {
            fc.addPath(args[i]);
        }
        final List<CLFile> found = new ArrayList<CLFile>();
        final CountDownLatch done = new CountDownLatch(1);
        new FindDuplicate(new DMMD5(), new AListFileAction() {
            @Override
            public void action(List<CLFile> list) {
                // Each publish holds every group found so far.
                found.clear();
                found.addAll(list);
            }
        }, new Function() {
            @Override
            public void execute() {
                done.countDown();
            }
        }).find(fc);
        // The found list is read only after the done callback has counted down.
        done.await();

        found.sort(new Comparator<CLFile>() {
            @Override
            public int compare(CLFile o1, CLFile o2) {
                // Group first, then path, so each group's rows stay together: every group 1 row
                // comes before any group 2 row.
                int byGroup = Integer.compare(o1.getGroup(), o2.getGroup());
                return byGroup != 0 ? byGroup : o1.getPath().compareTo(o2.getPath());
            }
        });
        List<List<String>> table = new ArrayList<List<String>>();
        table.add(Arrays.asList("Group", "Path", "Size"));
        for (CLFile f : found) {
            table.add(Arrays.asList(String.valueOf(f.getGroup()), f.getPath(), String.valueOf(f.getSize())));
        }
        DataExporter.export(table, types[type], args[1]);
        // The header row is not counted.
        System.out.println((table.size() - 1) + " duplicate files written to " + args[1]);
    }
}
