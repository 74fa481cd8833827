/*
 * Walks the directory trees listed in a FileCriteria and records every regular file as a CLFile
 * with its path, size and modification date. A subdirectory is handed to a new thread while fewer
 * than two spawned walkers are running; otherwise it is walked recursively in the current thread.
 * Each directory's files are appended in one batch to a shared list under the object lock, and
 * getForAnalize hands out copies of that list. The walker count and isFinding together decide when
 * isWorkeNow turns false and when the done callback fires, so setDone must be called before
 * searchAllFiles.
 */
package com.tordarix.cloneremover.sample.filesearch;

import com.tordarix.callback.Function;
import com.tordarix.fileutils.CLFile;
import com.tordarix.fileutils.EventLog;
import com.tordarix.fileutils.FileCriteria;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileSearch {
	/**
	 * Limits the number of spawned walker threads alive at once; the thread that calls
	 * searchAllFiles is not counted.
	 */
	private static final int MAX_THREAD = 2;

	private List<CLFile> all = new ArrayList<CLFile>();
	private int countThread = 0;
	private volatile boolean stop = false;
	private Function doneCallback;
	/**
	 * Starts true, so isWorkeNow reports work even before searchAllFiles has begun.
	 */
	private volatile boolean isFinding = true;

	public void setDone(Function doneCallback) {
		this.doneCallback = doneCallback;
	}

	/**
	 * Returns a copy, so callers can sort or iterate it while walkers keep appending. The CLFile
	 * objects themselves are shared, not copied.
	 */
	public synchronized List<CLFile> getForAnalize() {
		return new ArrayList<CLFile>(all);
	}


	/**
	 * Demo: searches the whole C: drive, polls once per second until no walker is busy, then
	 * prints the elapsed seconds and the number of files found.
	 */
	public static void main(String[] args) throws InterruptedException {
		final long time = System.currentTimeMillis();
		FileCriteria fc = new FileCriteria();
		fc.addPath("C:\\");
		final FileSearch fileSearch = new FileSearch();
		fileSearch.setDone(new Function() {
			@Override
			public void execute() {
				System.out.println("\nВремя работы: " +(System.currentTimeMillis()-time)/1000+"\n");
				System.out.println("\nALL: " +fileSearch.all.size()+"\n");
			}
		});

		fileSearch.searchAllFiles(fc);

		int i = 0;
		while (fileSearch.isWorkeNow()) {
			i++;
			Thread.sleep(1000);
		}

		System.out.println("\nВремя работы(FINISH): " +(System.currentTimeMillis()-time)/1000+"\n");
		System.out.println("\nALL: " +fileSearch.all.size()+"\n");
	}



	/**
	 * A walker notices the flag at its next subdirectory and returns without adding the current
	 * directory's batch. Once the flag is set, the done callback is skipped.
	 */
	public void stop() {
		this.stop =true;
		countThread = 0;
	}

	/**
	 * Busy while any spawned walker is alive or the initiating thread is still walking its own
	 * paths.
	 */
	public synchronized boolean isWorkeNow() {
		if (countThread > 0 || isFinding) {
			return true;
		}else{
			return false;
		}
	}

	private synchronized void addToAll(List<CLFile> list){
		all.addAll(list);
	}

	private synchronized void incThread(){
		countThread++;
	}

	private synchronized void decThread(){
		countThread--;

		// The done callback fires once, when the last walker ends (this thread or, in
		// searchAllFiles, the initiating one).
		if (countThread == 0 && !isFinding && !stop) {
			doneCallback.execute();
		}
	}

	private synchronized boolean isCanNewThread(){
		if (countThread < MAX_THREAD) {
			// The slot is taken under the same lock as the check, so two callers cannot both take
			// the last one.
			incThread();
			return true;
		}else{
			return false;
		}
	}

	public void searchAllFiles(FileCriteria fc) {
		isFinding =true;
		try {
			for (String s : fc.getPaths()) {
				search(new File(s));
			}
		}finally{
			// The flag change and the count check share the lock with decThread. Whichever side
			// observes zero walkers with isFinding false is the one that fires the callback.
			synchronized (this) {
				isFinding = false;
				if (countThread == 0 && !stop) {
					doneCallback.execute();
				}
			}
		}
	}

	private void search(File file){
		EventLog.OUT.log("Searching directory ... "+file.getAbsoluteFile());
		final File[] files = file.listFiles();

		// listFiles gives null for a path that cannot be listed; such a directory is logged and
		// skipped.
		if (!file.canRead() || files == null) {
			EventLog.OUT.log("Permission Denied"+file.getAbsoluteFile());
			return;
		}

		// Files are gathered locally so that the shared list's lock is taken only once per
		// directory.
		final List<CLFile> list = new ArrayList<CLFile>(files.length);

		for (final File temp : files) {
			if (temp.isDirectory()) {
				if (stop) {
					return;
				}
				// subdirectories go to a new thread while the limit allows, otherwise recursively in this one
				if (isCanNewThread()) {
					Thread threadNew = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								search(temp);
							}finally{
								// The slot is released even if the walk throws, so the count can
								// reach zero.
								decThread();
							}
						}
					});
					threadNew.start();
				}else{
					search(temp);
				}
			}else if (temp.isFile()) {
				list.add(new CLFile(temp.getAbsoluteFile().toString(), temp.length(),new Date(temp.lastModified())));
			}
		}
		addToAll(list);
	}
}
