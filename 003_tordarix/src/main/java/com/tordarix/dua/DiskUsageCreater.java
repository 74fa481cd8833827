package com.tordarix.dua;

import com.tordarix.callback.Function;
import com.tordarix.dua.filetable.FileListExportType;
import com.tordarix.dua.filetable.FileListMapCreator;
import com.tordarix.dua.filetable.FileListTableCreatorThisFolder;
import com.tordarix.dua.filetable.FileListTableCreatorTop100;
import com.tordarix.dua.filetable.IFileListCreator;
import com.tordarix.fileutils.CLFile;
import com.tordarix.fileutils.FileCriteria;
import com.tordarix.fileutils.FileSearch;
import com.tordarix.fileutils.diverse.FileUtils;
import com.tordarix.prog.utils.MFDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Disk usage tab: a scanned folder as a tree, and a view of the selected folder's files. Widgets
 * are held in static fields, so only one instance is supported.
 */
public class DiskUsageCreater {

	private static final String[] VIEW_NAMES = { "This folder", "Top 100", "Map" };

	private static final IFileListCreator[] VIEWS = { FileListTableCreatorThisFolder.INST,
			FileListTableCreatorTop100.INST, FileListMapCreator.INST };

	private static final int[] EXPORT_TYPES = { FileListExportType.TEXT, FileListExportType.CSV,
			FileListExportType.PNG };

	public static Tree tree;

	public static IFileListCreator view;

	/** The running or last search; true in scanning until its last files are in the tree. */
	public static FileSearch fileSearch;

	public static boolean scanning;

	private static Combo combo;

	private static Composite viewComp;

	private static Label status;

	private static String root;

	private static Map<String, TreeItem> items = new HashMap<>();

	public static Composite create(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(4, false));

		Button add = new Button(comp, SWT.PUSH);
		add.setText("Add...");
		add.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				DirectoryDialog dd = new DirectoryDialog(comp.getShell());
				dd.setMessage("Select a folder");
				String dir = dd.open();
				if (dir != null) {
					scan(dir);
				}
			}
		});

		combo = new Combo(comp, SWT.READ_ONLY);
		combo.setItems(VIEW_NAMES);
		combo.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				setView(combo.getSelectionIndex());
			}
		});

		Button export = new Button(comp, SWT.PUSH);
		export.setText("Export...");
		export.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				List<Integer> types = new ArrayList<>();
				List<String> exts = new ArrayList<>();
				for (int type : EXPORT_TYPES) {
					if (view.isAllowExportType(type)) {
						types.add(type);
						exts.add(FileListExportType.EXTENSIONS.get(type));
					}
				}
				FileDialog fd = new FileDialog(comp.getShell(), SWT.SAVE);
				fd.setFilterExtensions(exts.toArray(new String[0]));
				fd.setOverwrite(true);
				String name = fd.open();
				if (name != null) {
					try {
						export(types.get(Math.max(0, fd.getFilterIndex())), name);
					} catch (IOException ex) {
						MFDialog.INST.error(ex.getMessage());
					}
				}
			}
		});

		status = new Label(comp, SWT.NONE);
		status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		SashForm sash = new SashForm(comp, SWT.HORIZONTAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		tree = new Tree(sash, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		tree.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				view.update(getSelected());
			}
		});
		viewComp = new Composite(sash, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		viewComp.setLayout(gl);
		sash.setWeights(new int[] { 1, 2 });

		view = null;
		items.clear();
		setView(0);
		return comp;
	}

	private static TreeItem getSelected() {
		return tree.getSelectionCount() > 0 ? tree.getSelection()[0] : null;
	}

	/** Shows the view at index (0 This folder, 1 Top 100, 2 Map) for the selected folder. */
	public static void setView(int index) {
		if (view != null) {
			view.dispose();
		}
		view = VIEWS[index];
		combo.select(index);
		view.create(viewComp);
		viewComp.layout();
		view.update(getSelected());
	}

	/** Writes the current view to the file in the given FileListExportType. */
	public static void export(int type, String fileName) throws IOException {
		OutputStream os = FileUtils.openFileOutputStream(fileName);
		try {
			view.export(type, os);
		} finally {
			os.close();
		}
	}

	/** Clears the tree and scans folder on a worker thread, filling the tree every 500 ms. */
	public static void scan(String folder) {
		if (fileSearch != null) {
			fileSearch.stop();
		}
		tree.removeAll();
		items.clear();
		view.update(null);
		root = new File(folder).getAbsoluteFile().toString();
		final FileSearch search = new FileSearch(true);
		fileSearch = search;
		scanning = true;
		status.setText("Scanning " + root);
		status.getParent().layout();
		search.setDone(Function.NULL);
		final FileCriteria fc = new FileCriteria();
		fc.addPath(root);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				search.searchAllFiles(fc);
			}
		});
		thread.setDaemon(true);
		thread.start();
		tree.getDisplay().timerExec(500, new Runnable() {
			@Override
			public void run() {
				if (search != fileSearch || tree.isDisposed()) {
					return;
				}
				boolean working = search.isWorkeNow();
				// Done folders are taken before the files: a folder is done only after its files
				// were handed over, so none of its files is missed.
				List<String> done = search.getFoldersDone();
				for (CLFile f : search.getForAnalize()) {
					((TreeItemData) getItem(FileUtils.getFolder(f.getPath())).getData()).getList().add(f);
				}
				TreeItem selected = getSelected();
				for (String path : done) {
					// Empty folders get their item here; a done folder's subtree is complete.
					if (getItem(path) == selected) {
						view.update(selected);
					}
				}
				if (working) {
					tree.getDisplay().timerExec(500, this);
				} else {
					scanning = false;
					status.setText("Done " + root);
					view.update(getSelected());
				}
			}
		});
	}

	/** The item of a folder, made with the items of its parents up to the root as needed. */
	private static TreeItem getItem(String path) {
		TreeItem item = items.get(path);
		if (item == null) {
			String parentPath = new File(path).getParent();
			if (path.equals(root) || parentPath == null) {
				item = new TreeItem(tree, SWT.NONE);
				item.setText(path);
			} else {
				item = new TreeItem(getItem(parentPath), SWT.NONE);
				item.setText(new File(path).getName());
			}
			item.setData(new TreeItemData());
			items.put(path, item);
		}
		return item;
	}
}
