/*
 * Lists the largest files found in the chosen tree item and all its descendants, largest first,
 * with at most 100 rows. Percent is each file's share of the total over every collected file, not
 * just the rows shown, so the shown percents can add up to less than 100.
 */
package com.tordarix.dua.filetable;

import com.tordarix.dua.TreeItemData;
import com.tordarix.fileutils.CLFile;
import com.tordarix.fileutils.diverse.FileUtils;
import com.tordarix.fileutils.diverse.MathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.TreeItem;

public class FileListTableCreatorTop100 extends AFileListTableCreator {

	public static final FileListTableCreatorTop100 INST = new FileListTableCreatorTop100();

	@Override
	protected List<ColumnDescriptor> getColumns() {
		List<ColumnDescriptor> result = new ArrayList<>();
		result.add(new ColumnDescriptor("File name", 150));
		result.add(new ColumnDescriptor("Folder", 150));
		result.add(new ColumnDescriptor("Size", 100));
		result.add(new ColumnDescriptor("Percent", 100));
		result.add(new ColumnDescriptor("Date modified", 100));
		return result;
	}

	/**
	 * Index 3 is Percent here, because the Folder column shifts the later columns right by one.
	 */
	private static Set<Integer> setPercentColumn = new HashSet<>(Arrays.asList(3));

	@Override
	public Set<Integer> getSetPercentColumn() {
		return setPercentColumn;
	}

	@Override
	public List<Value> getValueList(TreeItem treeItem) {
		List<Value> result = new ArrayList<>();
		List<CLFile> list = getFullList(treeItem);
		// Sorting works on the copy built by getFullList, so the tree items' own lists keep their
		// order; negating the comparison sorts by descending size.
		Collections.sort(list, new Comparator<CLFile>() {
			@Override
			public int compare(CLFile o1, CLFile o2) {
				return -1 * Long.compare(o1.getSize(), o2.getSize());
			}
		});

		long itogo = 0;
		for (CLFile f : list) {
			itogo += f.getSize();
		}

		int count = 1;
		for (CLFile f : list) {
			// count starts at 1, so rows 1 through 100 are emitted.
			if (count > 100) {
				break;
			}
			Value value = new Value();
			value.list.add(f.getFileName());
			value.list.add(f.getFolder());
			value.list.add(FileUtils.readableFileSize(f.getSize()));
			value.list.add(String.valueOf(MathUtils.round(100.0 * f.getSize() / itogo, 2)));
			value.list.add(f.getLastModified().toString());
			value.data = f;
			result.add(value);
			count++;
		}
		return result;
	}

	/**
	 * Depth-first: the item's own files come first, then each child's collected files in child
	 * order; every item's data must be a TreeItemData.
	 */
	protected List<CLFile> getFullList(TreeItem treeItem) {
		TreeItemData data = (TreeItemData) treeItem.getData();
		List<CLFile> result = new ArrayList<CLFile>(data.getList());
		for (TreeItem treeItemChildren : treeItem.getItems()) {
			result.addAll(getFullList(treeItemChildren));
		}
		return result;
	}
}
