/*
 * Finds visually similar images. Each picture is shrunk to 8x8, turned into a hash array by
 * ImageUtils, and hashes are compared pairwise against a similarity threshold, optionally ignoring
 * rotation. getFiles computes one Arr per file and caches it. suspend then clusters the cached
 * files by pairwise comparison, because similarity cannot be bucketed by a key the way digests or
 * properties can. Groups already assigned to files are kept and extended, and the result is every
 * file of every known group.
 */
package com.tordarix.fileutils;

import com.tordarix.fileutils.diverse.ImageUtils;
import com.tordarix.lang.LangText;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DMSimilarImage extends ADuplicateMethod {
    
    private static final int IMG_WIDTH = 8;

    private static final int IMG_HEIGHT = 8;
    
    /**
     * Per-file cache. An Arr whose hash stayed null records an image that could not be loaded or
     * processed: it is not decoded again, and it is skipped when grouping.
     */
    private Map<CLFile, Arr> map = new HashMap<CLFile, Arr>();
    
    /**
     * Threshold passed unchanged to ImageUtils.isSimilar together with rotateIgnore; its scale is
     * defined there.
     */
    private double similarPercent;
    
    private boolean rotateIgnore;
    
    public DMSimilarImage(double similarPercent, boolean rotateIgnore) {
        super();
        this.similarPercent = similarPercent;
        this.rotateIgnore = rotateIgnore;
    }
    
    @Override
    public int getSuspendTime() {
        // 20 seconds between suspend calls, compared with 7 seconds in the digest and property
        // methods, since suspend here compares pairs of files.
        return 20*1000;
    }
    
    private static class Arr {
    
        byte[][] hash;    
    }

    public void getFiles(List<CLFile> list) {
        Arr arr;
        for (CLFile f : list) {
            if (stop.get()) {
                return;
            }
            if (getArr(f) != null) {
                continue;
            }
            EventLog.OUT.log(LangText.getInst().get("ANALIZING...") + " " + f.getPath());
           
            // A fresh Arr is stored even when loading fails, so the file counts as processed and
            // is not decoded again in later batches.
            arr = new Arr();
            try {
                BufferedImage bufferedImage = ImageUtils.getBufferedImage(f.getPath());
                BufferedImage resizeImage = ImageUtils.resizeImage(bufferedImage, IMG_WIDTH, IMG_HEIGHT, true);
                int[][] arrImg = ImageUtils.convertToArray(resizeImage);

                arr.hash = ImageUtils.getHash(arrImg);
            } catch (Throwable e) {
            }
            setArr(f, arr);
        }
    }

    public List<CLFile> suspend(List<CLFile> listAll) {
        List<CLFile> list = new ArrayList<CLFile>();
        // mapGroup collects files per group number. setUsed holds files already in a group; such
        // files never seed a new cluster in the loop below, though they can still join one as a
        // match.
        Map<Integer, Set<CLFile>> mapGroup = new HashMap<Integer, Set<CLFile>>();
        Set<CLFile> setUsed = new HashSet<CLFile>();
        for (CLFile f : listAll) {
            if (getArr(f) == null || getArr(f).hash == null) {
                continue;
            }
            list.add(f);
            // Files carrying a group from an earlier pass go straight into that group's set, so
            // they appear in the result even if nothing new matches them.
            if (f.getGroup() >= 0) {
                setUsed.add(f);
                Set<CLFile> set = mapGroup.get(f.getGroup());
                if (set == null) {
                    set = new HashSet<CLFile>();
                    mapGroup.put(f.getGroup(), set);
                }
                set.add(f);
            }
        }
        // Each ungrouped file is compared with every other candidate, so a pass can cost up to
        // n*(n-1) isSimilar calls; for example, 100 candidates need up to 9,900 comparisons.
        for (int i = 0; i < list.size(); i++) {
            if (setUsed.contains(list.get(i))) {
                continue;
            }
            if (stop.get()) {
                // A stopped pass returns an empty list rather than partial groups.
                return new ArrayList<CLFile>(0);
            }
            Set<CLFile> setEquals = new HashSet<CLFile>();
            for (int j = 0; j < list.size(); j++) {
                if (i == j) {
                    continue;
                }
                if (ImageUtils.isSimilar(getArr(list.get(i)).hash, getArr(list.get(j)).hash, similarPercent, rotateIgnore)) {
                    setEquals.add(list.get(j));
                }
            }
            if (!setEquals.isEmpty()) {
                setEquals.add(list.get(i));

                // If the matches carry existing groups, the last one met in the set's iteration
                // order is taken and every match is given that number.
                int group = -1;
                for (CLFile f : setEquals) {
                    if (f.getGroup() >= 0) {
                        group = f.getGroup();
                    }
                }
                if (group < 0) {
                    group = ++groupIndex;
                }   
                
                for (CLFile f : setEquals) {
                    f.setGroup(group);
                    // Marking members as used stops a matched file from later seeding its own,
                    // largely overlapping cluster.
                    setUsed.add(f);
                }
                Set<CLFile> set = mapGroup.get(group);
                if (set == null) {
                    set = new HashSet<CLFile>();
                    mapGroup.put(group, set);
                }
                set.addAll(setEquals);
            }
        }
        List<CLFile> result = new ArrayList<CLFile>();
        // Result order follows HashMap iteration over group numbers, not the input order.
        for (Map.Entry<Integer, Set<CLFile>> entry : mapGroup.entrySet()) {
            result.addAll(entry.getValue());
        }
        return result;
    }

    private Arr getArr(CLFile f) {
        return map.get(f);
    }
    
    private void setArr(CLFile f, Arr arr) {
        map.put(f, arr);
    }  
}
