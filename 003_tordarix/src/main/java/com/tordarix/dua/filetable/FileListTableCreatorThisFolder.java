/*
 * Fills the file table with the files listed in the chosen tree item's TreeItemData: name,
 * readable size, share of the total size drawn as a percent bar, and modification time. The map
 * view also uses getCLFileList to get its files.
 */
package com.tordarix.dua.filetable;

import com.tordarix.dua.TreeItemData;
import com.tordarix.fileutils.CLFile;
import com.tordarix.fileutils.diverse.FileUtils;
import com.tordarix.fileutils.diverse.MathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.TreeItem;

public class FileListTableCreatorThisFolder extends AFileListTableCreator {

	public static final FileListTableCreatorThisFolder INST = new FileListTableCreatorThisFolder();

	@Override
	protected List<ColumnDescriptor> getColumns() {
		List<ColumnDescriptor> result = new ArrayList<>();
		result.add(new ColumnDescriptor("File name", 150));
		result.add(new ColumnDescriptor("Size", 100));
		result.add(new ColumnDescriptor("Percent", 100));
		result.add(new ColumnDescriptor("Date modified", 100));
		return result;
	}

	/**
	 * Index 2 is the Percent column in getColumns, so the two must change together.
	 */
	private static Set<Integer> setPercentColumn = new HashSet<>(Arrays.asList(2));

	@Override
	public Set<Integer> getSetPercentColumn() {
		return setPercentColumn;
	}
	
	public static List<CLFile> getCLFileList(TreeItem treeItem) {
		if (treeItem == null) {
			return new ArrayList<CLFile>(0);
		}
		// The item's data must be a TreeItemData; the returned list is a read-only view of its
		// file list.
		TreeItemData data = (TreeItemData) treeItem.getData();
		return Collections.unmodifiableList(data.getList());
	}

	@Override
	protected List<Value> getValueList(TreeItem treeItem) {
		List<Value> result = new ArrayList<>();
		List<CLFile> list = getCLFileList(treeItem);
		long itogo = 0;
		for (CLFile f : list) {
			itogo += f.getSize();
		}
		for (CLFile f : list) {
			Value value = new Value();
			value.list.add(f.getFileName());
			value.list.add(FileUtils.readableFileSize(f.getSize()));
			// Percent is the file's share of the summed sizes, rounded to two places: sizes 300
			// and 100 give 75.0 and 25.0.
			value.list.add(String.valueOf(MathUtils.round(100.0 * f.getSize() / itogo, 2)));
			value.list.add(f.getLastModified().toString());
			value.data = f;
			result.add(value);
		}
		return result;
	}
}
