/*
 * Finds duplicate files by comparing chosen file properties: the three flags decide whether the
 * name, the extension and the size go into a grouping key. getFiles only logs each path and checks
 * the stop flag, because the key is read straight from CLFile fields. suspend puts files into
 * buckets by key and keeps only buckets with two or more files. Each kept bucket gets a group
 * number: a positive group already held by one of its members is reused, otherwise the next value
 * of the inherited groupIndex counter is taken.
 */
package com.tordarix.fileutils;

import com.tordarix.lang.LangText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DMFileProperty extends ADuplicateMethod {    
    
    /**
     * Each flag adds one field to the key built in getKey. With all three false, every file gets
     * the same key and so lands in one group.
     */
    private boolean name; 
    private boolean extension;
    private boolean size;
    
    public DMFileProperty(boolean name, boolean extension, boolean size) {
        super();    
        this.name = name;
        this.extension = extension;
        this.size = size;
    }
    
    @Override
    public int getSuspendTime() {
        // Interval in milliseconds (7 seconds) that FindDuplicate's periodic thread waits between
        // calls to suspend.
        return 7*1000;
    }
    
    public void getFiles(List<CLFile> list) {
        for (CLFile f : list) {
            if (stop.get()) {
                return;
            }
            EventLog.OUT.log(LangText.getInst().get("ANALIZING...") + " " + f.getPath());
        }
    }

    public List<CLFile> suspend(List<CLFile> listAll) {
        Map<String, List<CLFile>> map = new HashMap<String, List<CLFile>>();
        for (CLFile f : listAll) {
            String key = getKey(f);
            List<CLFile> list = map.get(key);
            if (list == null) {
                list = new ArrayList<CLFile>();
                map.put(key, list);
            }
            list.add(f);
        }
        
        List<CLFile> result = new ArrayList<CLFile>();
        for (Map.Entry<String, List<CLFile>> entry : map.entrySet()) {
            if (entry.getValue().size() < 2) {
                continue;
            }
            // A positive group from an earlier pass is kept, so files already shown together stay
            // together when new matches arrive. Otherwise the counter is pre-incremented, so a new
            // group is one more than the counter's previous value.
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
    
    private String getKey(CLFile f) {
        StringBuilder result = new StringBuilder();
        if (name) {
            // Each field is prefixed by ';', so with all flags on, name a, extension txt and size
            // 10 give ';a;txt;10'.
            result.append(";" + f.getFileName());
        }
        if (extension) {
            result.append(";" + f.getExt());
        }
        if (size) {
            result.append(";" + f.getSize());
        }
        return result.toString();
    }  
}
