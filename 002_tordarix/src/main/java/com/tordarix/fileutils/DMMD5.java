/*
 * Finds duplicate files by the MD5 digest of their content, hashing only files whose byte size
 * equals that of at least one other file. getFiles sorts a batch by size and compares neighbours,
 * and each file with a same-size partner is hashed once. The digest is cached in a per-instance
 * map keyed by CLFile. suspend then buckets cached files by digest and numbers the groups the same
 * way the property method does, so a file must pass through getFiles before suspend can place it.
 */
package com.tordarix.fileutils;

import com.tordarix.fileutils.diverse.HashUtils;
import com.tordarix.lang.LangText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DMMD5 extends ADuplicateMethod {    
    
    /**
     * Digest per file. An empty string marks a file whose hashing threw, and a missing entry means
     * the file was never hashed.
     */
    private Map<CLFile, String> map = new HashMap<CLFile, String>();  
    
    @Override
    public int getSuspendTime() {
        return 7*1000;
    }
    
    public void getFiles(List<CLFile> list) {
        // The caller's list is sorted in place. After sorting, equal sizes sit next to each other,
        // so one pass over neighbours finds every file with a same-size partner; for example,
        // sizes 5,7,7,7 hash the three files of size 7 and skip the 5.
        Collections.sort(list, new Comparator<CLFile>() {
            @Override
            public int compare(CLFile o1, CLFile o2) {
                return Long.compare(o1.getSize(), o2.getSize());
            }
        });
        for (int i = 1; i < list.size(); i++) {       
            if (list.get(i).getSize() == list.get(i - 1).getSize()) {
                setCrc(list.get(i));
                setCrc(list.get(i - 1));
            }
            if (stop.get()) {
                return;
            }
        }
    }

    public List<CLFile> suspend(List<CLFile> listAll) {
        Map<String, List<CLFile>> map = new HashMap<String, List<CLFile>>();
        for (CLFile f : listAll) {
            // Files that were never hashed, or whose hashing failed, are left out of every group.
            if (getMd5(f) == null || "".equals(getMd5(f))) {
                continue;
            }
            List<CLFile> list = map.get(getMd5(f));
            if (list == null) {
                list = new ArrayList<CLFile>();
                map.put(getMd5(f), list);
            }
            list.add(f);
        }
        
        List<CLFile> result = new ArrayList<CLFile>();
        for (Map.Entry<String, List<CLFile>> entry : map.entrySet()) {
            if (entry.getValue().size() < 2) {
                continue;
            }
            int group = -1;
            for (CLFile f : entry.getValue()) {
                if (f.getGroup() > 0) {
                    group = f.getGroup();
                    break;
                }
            }
            if (group < 0) {
                group = ++groupIndex;
            }
            for (CLFile f : entry.getValue()) {
                f.setGroup(group);
            }
            result.addAll(entry.getValue());
        }
        return result;
    }
    
    private void setCrc(CLFile f) {
        // A file that appears in two neighbour pairs, or again in a later batch, is read only
        // once. The empty failure marker is not null, so a failing file is not retried either.
        if (getMd5(f) != null) {
            return;
        }
        try {
            setMd5(f, HashUtils.getMd5FromFile(f.getPath()));
            EventLog.OUT.log(LangText.getInst().get("ANALIZING...") + " " + f.getPath());
        } catch (Throwable e) {
            // Any throwable while reading is swallowed and recorded as the empty marker.
            setMd5(f, "");
        }
    }

    private String getMd5(CLFile f) {
        return map.get(f);
    }
    
    private void setMd5(CLFile f, String md5) {
        map.put(f, md5);
    } 
}
