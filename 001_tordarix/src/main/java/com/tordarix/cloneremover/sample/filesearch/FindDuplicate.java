/*
 * Finds files with identical content using three threads. One thread walks the disk with
 * FileSearch. A second repeatedly snapshots the files found so far, sorts them by size and
 * computes an MD5 for each file whose size matches a neighbour. A third thread, every seven
 * seconds, groups hashed files by digest and passes every group of two or more to the result
 * callback. The analyzer clears isFinding when the walk is over, which lets the publisher make a
 * final pass and then call goodFinish. Digests and group numbers are stored on the shared CLFile
 * objects, so later snapshots reuse them.
 */
package com.tordarix.cloneremover.sample.filesearch;

import com.tordarix.callback.Function;
import com.tordarix.fileutils.AListFileAction;
import com.tordarix.fileutils.CLFile;
import com.tordarix.fileutils.EventLog;
import com.tordarix.fileutils.FileCriteria;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;

public class FindDuplicate {
	private FileSearch fileSearch;
	private volatile boolean stop = false;
	private AListFileAction addToResult;

	/**
	 * Last group number handed out; numbering starts at 1.
	 */
	private int groupIndex = 0;
	private volatile boolean isFinding = true;
	private Function goodFinish;
	private Thread threadSuspend;
	private Thread threadAnalyze;
	private Thread threadFileSearch;


	public FindDuplicate(AListFileAction addToResult,Function goodFinish) {
		this.addToResult = addToResult;
		this.goodFinish = goodFinish;
	}

	public static void main(String[] args) {
		final FileCriteria fc = new FileCriteria();
		fc.addPath("C:\\Install\\");

		final FindDuplicate findDuplicate = new FindDuplicate(AListFileAction.NULL,Function.NULL);
		findDuplicate.find(fc);
	}

	/**
	 * The three thread fields are only set by find, so this must be called after it.
	 */
	public void stop() {
		stop = true;
		if (fileSearch != null) {
			fileSearch.stop();
		}
		threadSuspend.interrupt();
		threadAnalyze.interrupt();
		threadFileSearch.interrupt();
	}

	public void find(final FileCriteria fc) {
		stop = false;
		isFinding =true;

		// periodically publishes the duplicate groups found so far
		threadSuspend = new Thread(new Runnable() {
			@Override
			public void run() {
				while(isFinding){
					try {
						Thread.sleep(7000);
					} catch (InterruptedException e) {}

					if (stop) {
						return;
					}
					suspend(fileSearch.getForAnalize());
				}
				suspend(fileSearch.getForAnalize());
				goodFinish.execute();
				System.out.println("Stop threadSuspend");
			}
		});

		// periodically hashes files of equal size while the search is running
		threadAnalyze = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// fileSearch is created inside threadFileSearch, so this loop keeps waiting
					// while that field is still null.
					while (fileSearch == null || fileSearch.isWorkeNow()) {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {}

						getFiles(fileSearch.getForAnalize());

						if (stop || threadFileSearch.isInterrupted()) {
							return;
						}
					}
					if (stop) {
						return;
					}
					getFiles(fileSearch.getForAnalize());
				}finally{
					// Runs on every exit path, so the publisher loop always ends.
					isFinding = false;
				}

				System.out.println("Stop threadAnalyze");
			}
		});

		threadFileSearch = new Thread(new Runnable() {
			@Override
			public void run() {
				fileSearch = new FileSearch();
				// Completion is detected by polling isWorkeNow, so the done callback does nothing.
				fileSearch.setDone(new Function() {
					@Override
					public void execute() {}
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
	 * Example: sorted sizes 5, 9, 9, 9 give matches at indexes 1–2 and 2–3. The three 9-byte files
	 * are hashed and the 5-byte file is not.
	 */
	private void getFiles(List<CLFile> list){
		Collections.sort(list, new Comparator<CLFile>() {
			@Override
			public int compare(CLFile o1, CLFile o2) {
				return Long.compare(o1.getSize(), o2.getSize());
			}
		});

		for (int i = 1; i < list.size();i++) {
			if (list.get(i).getSize() == list.get(i-1).getSize()) {
				setCrc(list.get(i));
				setCrc(list.get(i-1));
			}
			if (stop) {
				return;
			}
		}
	}

	/**
	 * An already hashed file is skipped. A file that cannot be read gets an empty digest, so it is
	 * not retried and is left out of the grouping.
	 */
	private void setCrc(CLFile f){
		if (f.getMd5() != null) {
			return;
		}

		final File file = new File(f.getPath());
		try {
			InputStream is = new FileInputStream(file);
			try {
				f.setMd5(DigestUtils.md5Hex(is));
			}finally{
				is.close();
			}
			EventLog.OUT.log("Analizing..."+f.getPath());
		} catch (Throwable e) {
			f.setMd5("");
		}
	}

	private void suspend(List<CLFile> listAll){
		final Map<String, List<CLFile>> map = new HashMap<String, List<CLFile>>();
		for (CLFile f : listAll) {
			if (f.getMd5() == null || "".equals(f.getMd5())) {
				continue;
			}
			List<CLFile> list = map.get(f.getMd5());
			if (list == null) {
				list = new ArrayList<CLFile>();
				map.put(f.getMd5(), list);
			}
			list.add(f);
		}

		final List<CLFile> result =  new ArrayList<CLFile>();
		for (Map.Entry<String, List<CLFile>> entry : map.entrySet()) {
			if (entry.getValue().size() < 2) {
				continue;
			}
			// Reuses the number of any member grouped in an earlier pass, so a group keeps its
			// number as more copies turn up.
			int group = -1;
			for (CLFile f : entry.getValue()) {
				if (f.getGroup() >0) {
					group = f.getGroup();
					break;
				}
			}
			if(group < 0){
				group = ++groupIndex;
			}

			for (CLFile f : entry.getValue()) {
				f.setGroup(group);
			}
			result.addAll(entry.getValue());
		}

		// Each call passes every current group, not only the groups that are new since the last
		// call.
		addToResult.action(result);
		EventLog.OUT.log("Suspending result");
	}
}
