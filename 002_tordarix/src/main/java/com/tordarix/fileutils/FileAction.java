/*
 * Applies an IFileAction to each file of a list on a background thread. The finish callback then
 * receives, in list order, the files for which the action returned true.
 */
package com.tordarix.fileutils;

import java.util.ArrayList;
import java.util.List;

public class FileAction {
	private List<CLFile> list;
	private IFileAction action;
	private Thread thread;
	private AListFileAction finish;

	public FileAction(List<CLFile> list, IFileAction action,AListFileAction finish) {
		this.list = list;
		this.action = action;
		this.finish = finish;
	}

	public void run(){
		// Interrupts the thread of any earlier run before a new one starts.
		stop();
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				List<CLFile> badList = new ArrayList<CLFile>();
				for (CLFile f : list) {
					if (!action.action(f)) {
						badList.add(f);
					}
				}
				List<CLFile> result = new ArrayList<CLFile>(list);
				result.removeAll(badList);
				finish.action(result);
			}
		});
		thread.start();
	}

	public void stop(){
		if (thread != null) {
			thread.interrupt();
		}
	}

}
