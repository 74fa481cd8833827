/*
 * Walks directory trees for files matching a FileCriteria and collects them as CLFile entries,
 * which other threads can take while the walk is still running. searchAllFiles first adds the
 * files from the criteria's iTunes list, then walks each root path on the calling thread. A
 * subdirectory goes to a new daemon thread while fewer than MAX_THREAD helpers run; otherwise it
 * is walked recursively in place. The collected list, the thread count and the folder bookkeeping
 * are guarded by the instance lock, and isWorkeNow stays true while the walk or any helper is
 * alive. setDone must be called before searchAllFiles, since the callback is invoked without a
 * null check.
 */
package com.tordarix.fileutils;

import com.tordarix.callback.Function;
import com.tordarix.lang.LangText;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Поиск файлов.
 */
public class FileSearch {

    /**
     * Cap on helper threads, not counting the thread that called searchAllFiles; once two helpers
     * run, further folders are walked on the current thread.
     */
    private static final int MAX_THREAD = 2;

    /**
     * When true, each getForAnalize call hands out only the files found since the previous call;
     * when false, every call returns everything found so far.
     */
    private boolean removeItemsAfterAnalyze;

    private List<CLFile> all = new ArrayList<CLFile>();

    /**
     * Paths from the pre-supplied list, so the walk does not add a second CLFile for the same
     * path.
     */
    private Set<String> setAlreadyExist = new HashSet<String>();

    private int countThread = 0;

    private volatile boolean stop = false;

    private Function doneCallback;

    private volatile boolean isFinding = true;

    private FileCriteria fc;

    /**
     * Maps a folder path to the set of its direct subfolders whose walks have not returned yet.
     * Together with setDoneEnter, this lets getFoldersDone report a folder once its own listing
     * and those subfolders have finished.
     */
    private Map<String, Set<String>> mapEnter = new HashMap<String, Set<String>>();

    private Set<String> setDoneEnter = new  HashSet<String>();

    public FileSearch(boolean removeItemsAfterAnalyze) {
        super();
        this.removeItemsAfterAnalyze = removeItemsAfterAnalyze;
    }

    public void setDone(Function doneCallback) {
        this.doneCallback = doneCallback;
    }

    /**
     * Получить список файлов для дальнейшего анализа.
     */
    public synchronized List<CLFile> getForAnalize() {
        List<CLFile> result = new ArrayList<CLFile>(all);
        if (removeItemsAfterAnalyze) {
            all.clear();
        }
        return result;
    }

    /**
     * Получить список завершенных, во время поиска, папок.
     */
    public synchronized List<String> getFoldersDone() {
        List<String> result = new ArrayList<String>();
        for (Map.Entry<String, Set<String>> entry : mapEnter.entrySet()) {
            // A folder qualifies only when its listing is finished and no direct subfolder is
            // pending. It is then removed from both collections so later calls do not report it
            // again.
            if (setDoneEnter.contains(entry.getKey()) && entry.getValue().isEmpty()) {
                result.add(entry.getKey());
            }
        }
        for (String folder : result) {
            mapEnter.remove(folder);
            setDoneEnter.remove(folder);
        }
        return result;
    }

    /**
     * Manual run over a drive root: it polls isWorkeNow every second and prints elapsed whole
     * seconds and the number of files found.
     */
    public static void main(String[] args) throws InterruptedException {
        final long time = System.currentTimeMillis();
        FileCriteria fc = new FileCriteria();
        fc.addPath("C:\\");

        FileSearch fileSearch = new FileSearch(false);
        fileSearch.setDone(new Function() {
            @Override
            public void execute() {
                System.out.println("\n" + "Время работы: " + ((System.currentTimeMillis() - time) / 1000) + "\n");
                System.out.println("\n" + "ALL: " + fileSearch.all.size() + "\n");
            }
        });
        fileSearch.searchAllFiles(fc);
        
        while(fileSearch.isWorkeNow()) {
            Thread.sleep(1000);
        }
        System.out.println("\n" + "Время работы(FINISH): " + ((System.currentTimeMillis() - time) / 1000) + "\n");
        System.out.println("\n" + "ALL: " + fileSearch.all.size() + "\n");
        
    }

    public void stop() {
        stop = true;
        countThread = 0;
    }

    public synchronized boolean isWorkeNow() {
        if (countThread > 0 || isFinding) {
            return true;
        }
        return false;
    }

    private synchronized void addToAll(List<CLFile> list) {
        all.addAll(list);
    }

    private synchronized void decThread() {
        --countThread;
        // The callback fires once, when the last walker ends (this thread or, in searchAllFiles,
        // the initiating one), and not after stop.
        if (countThread == 0 && !isFinding && !stop) {
            doneCallback.execute();
        }
    }

    /**
     * Нужно ли запустить новый поток поиска файлов.
     */
    private synchronized boolean isStartNewThread() {
        // Check and increment happen under one lock, so two walkers cannot both take the last free
        // slot and exceed MAX_THREAD.
        final boolean result = countThread < MAX_THREAD;
        if (result) {
            ++countThread;
        }
        return result;
    }

    /**
     * Only paths that still exist become CLFile entries, tagged with the given source value. Every
     * listed path, existing or not, goes into setAlreadyExist.
     */
    private synchronized void addExistingFileList(List<String> list, short source) {
        List<CLFile> result = new ArrayList<CLFile>(list.size());
        for (String s : list) {
            EventLog.OUT.log("Check file ... " + s);
            File temp = new File(s);
            if (!temp.exists()) {
                continue;
            }
            CLFile clf = new CLFile(s, temp.length(), new Date(temp.lastModified()));
            clf.setSource(source);
            result.add(clf);
        }
        setAlreadyExist.addAll(list);
        addToAll(result);
    }

    public void searchAllFiles(FileCriteria fc) {
        this.fc = fc;
        isFinding = true;
        try {
            addExistingFileList(fc.getITunesFiles(), (short) 1);
            // All roots use this same parent value. Its entry is re-created for each root, so
            // search's finally always finds a parent set to remove the root from.
            String parentFolder = "";
            for (String path : fc.getPaths()) {
                synchronized (this) {
                    mapEnter.put(parentFolder, new HashSet<String>());
                }
                search(new File(path), parentFolder);
            }
        } finally {
            // Runs even if the walk throws, so isWorkeNow can become false.
            synchronized (this) {
                isFinding = false;
                if (countThread == 0 && !stop) {
                    doneCallback.execute();
                }
            }
        }
    }

    private void search(final File file, final String parentFolder) {
        final String thisFolder = file.getAbsoluteFile().toString();
        synchronized (this) {
            // The folder is registered before the filter check, so the finally below can remove it
            // from its parent and mark it done even when it is excluded or unreadable.
            mapEnter.put(thisFolder, new HashSet<String>());
        }
        try {
            if (!fc.isPathsMinusCheck(thisFolder)) {
                return;
            }
            EventLog.OUT.log(LangText.getInst().get("SEARCHING DIRECTORY...") + " " + thisFolder);
            final File[] files = file.listFiles();
            // listFiles returns null when the directory cannot be listed.
            if (!file.canRead() || files == null) {
                EventLog.OUT.log(LangText.getInst().get("PERMISSION_DENIED") + " " + file.getAbsoluteFile());
                return;
            }
            List<CLFile> list = new ArrayList<CLFile>();
            for (final File temp : files) {
                if (temp.isDirectory()) {
                    if (stop) {
                        // Returning here skips addToAll, so files already gathered for this folder
                        // are dropped.
                        return;
                    }
                    synchronized (this) {
                        // The subfolder is registered as pending before it is walked, so the
                        // parent cannot be reported done in between.
                        mapEnter.get(thisFolder).add(temp.getAbsolutePath());
                    }
                    if (isStartNewThread()) {
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    search(temp, thisFolder);
                                } finally {
                                    // Releases the slot taken by isStartNewThread even if the walk
                                    // throws.
                                    decThread();
                                }
                            }
                        });
                        // Daemon threads do not keep the JVM alive once the main thread ends.
                        thread.setDaemon(true);
                        thread.start();
                    } else {
                        search(temp, thisFolder);
                    }
                } else if (temp.isFile() && fc.isMasksCheck(temp.getName()) && fc.isSizeCheck(temp.length())) {
                    String fullPath = temp.getAbsoluteFile().toString();
                    // Skips files already added from the pre-supplied list.
                    if (!setAlreadyExist.contains(fullPath)) {
                        list.add(new CLFile(fullPath, temp.length(), new Date(temp.lastModified())));
                    }
                }
            }
            // A folder's files are published as one batch after its full listing, so subfolders
            // walked in place publish theirs first.
            addToAll(list);
        } finally {
            synchronized (this) {
                mapEnter.get(parentFolder).remove(thisFolder);
                setDoneEnter.add(thisFolder);
            }
        }
    }
}
