/*
 * Runs a duplicate search on three threads. One walks the file system through FileSearch. One
 * passes the files found to the ADuplicateMethod's getFiles for per-file analysis. One
 * periodically calls the method's suspend and hands the resulting groups to addToResult. The
 * analysis thread ends the run by clearing isFinding, after which the periodic thread does a final
 * suspend and calls goodFinish. getFiles and suspend are synchronized on this instance, so the
 * method's caches are never filled and read at the same time.
 */
package com.tordarix.fileutils;

import com.tordarix.callback.Function;
import com.tordarix.lang.LangText;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Поиск дубликатов.
 */
public class FindDuplicate {

    private ADuplicateMethod  duplicateMethod;

    private FileSearch fileSearch;

    /**
     * Also given to duplicateMethod through setStop, so the loops inside getFiles and suspend end
     * early too.
     */
    private AtomicBoolean stop = new AtomicBoolean(false);

    private AListFileAction addToResult;

    /**
     * Cleared only by the analysis thread when it exits; the periodic thread loops while it is
     * true.
     */
    private volatile boolean isFinding = true;

    private Function goodFinish;

    private Thread threadSuspend;

    private Thread threadAnalyze;

    private Thread threadFileSearch;

    public FindDuplicate(ADuplicateMethod duplicateMethod, AListFileAction addToResult, Function goodFinish) {
        super();
        this.duplicateMethod = duplicateMethod;
        this.addToResult = addToResult;
        this. goodFinish = goodFinish;
    }
    
    public static void main(String[] args) {

        FileCriteria fc = new FileCriteria();       
        fc.addPath("C:\\Install\\");
        FindDuplicate findDuplicate = new FindDuplicate(new DMMD5(), AListFileAction.NULL, new Function() {
            @Override
            public void execute() {
            }
        });
        
        findDuplicate.find(fc);   
    }

    public void stop() {
        stop.set(true);
        if (fileSearch != null) {
            fileSearch.stop();
        }
        // The threads are created in find, so stop must not be called before find.
        threadSuspend.interrupt();
        threadAnalyze.interrupt();
        threadFileSearch.interrupt();
    }

    public void find(final FileCriteria fc) {
        duplicateMethod.setStop(stop);
        stop.set(false);
        
        isFinding = true;
        
        threadSuspend = new Thread(new Runnable() {    
            @Override
            public void run() {
                long lastTime = new Date().getTime();
                while (isFinding) {
                    // Elapsed time is checked once a second, so with 7000 ms, suspend runs on
                    // about every seventh wake-up.
                    if (new Date().getTime() - lastTime >= duplicateMethod.getSuspendTime()) {
                        // FileSearch is built with removeItemsAfterAnalyze false, so each call
                        // returns every file found so far and each pass regroups the whole set.
                        suspend(fileSearch.getForAnalize()); 
                        lastTime = new Date().getTime();
                    }
                    if (stop.get()) {
                        return;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // Final pass after analysis has finished, so files analysed since the last
                // periodic pass are grouped too.
                suspend(fileSearch.getForAnalize());
                goodFinish.execute();
                System.out.println("Stop threadSuspend");
            }
        });
        
        threadAnalyze = new Thread(new Runnable() {       
            @Override
            public void run() {
                try {
                    // fileSearch stays null until the walker thread creates it. Each poll passes
                    // the full list again; DMMD5 and DMSimilarImage skip files already in their
                    // caches.
                    while (fileSearch == null || fileSearch.isWorkeNow()) {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            return;
                        }
                        getFiles(fileSearch.getForAnalize());
                        if (stop.get() || threadFileSearch.isInterrupted()) {
                            return;
                        }
                    }
                                    
                    if (stop.get()) {
                        return;
                    }
                    
                    // One more pass after the walk ends covers files found since the last poll.
                    getFiles(fileSearch.getForAnalize());
                } finally {
                    // Cleared in finally, so the periodic thread leaves its loop however this
                    // thread ends.
                    isFinding = false;
                }
                System.out.println("Stop threadAnalyze");
            }
        });
        
        threadFileSearch = new Thread(new Runnable() {      
            @Override
           public void run() {
                // removeItemsAfterAnalyze is false, so both consumer threads can read the full
                // list independently without taking files from each other.
                fileSearch = new FileSearch(false);    
                fileSearch.setDone(new Function() {
                    // The callback does nothing; the analysis thread detects the end by polling
                    // isWorkeNow instead.
                    @Override
                    public void execute() {
                    }
                });
                
                fileSearch.searchAllFiles(fc);          
                System.out.println("Stop threadFileSearch");
           }
        });   

        threadFileSearch.start();
        threadAnalyze.start();
        threadSuspend.start();
    }
   
    /**
     * Serialised with suspend so that analysis and grouping never touch the method's per-file map
     * at the same time.
     */
    private synchronized void getFiles(List<CLFile> list) {
        duplicateMethod.getFiles(list);
    }
  
    private synchronized void suspend(List<CLFile> listAll) {
        addToResult.action(duplicateMethod.suspend(listAll));  
        EventLog.OUT.log(LangText.getInst().get("PREPARING_RESULT"));
    }

}
