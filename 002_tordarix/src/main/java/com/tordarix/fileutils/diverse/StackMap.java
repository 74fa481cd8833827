package com.tordarix.fileutils.diverse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map that keeps the last maxSize used entries; the entry used longest ago goes first.
 */
public class StackMap<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 1L;

    private final int maxSize;

    public StackMap(int maxSize) {
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }
}
