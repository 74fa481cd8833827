package com.tordarix.fileutils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One way of finding duplicates: getFiles analyses the files found so far, suspend groups them.
 */
public abstract class ADuplicateMethod {

    protected AtomicBoolean stop = new AtomicBoolean(false);

    /**
     * Last group number given; new groups are numbered 1, 2, 3, ...
     */
    protected int groupIndex = 0;

    public void setStop(AtomicBoolean stop) {
        this.stop = stop;
    }

    /**
     * Milliseconds between two publishes of the result.
     */
    public abstract int getSuspendTime();

    public abstract void getFiles(List<CLFile> list);

    public abstract List<CLFile> suspend(List<CLFile> listAll);
}
