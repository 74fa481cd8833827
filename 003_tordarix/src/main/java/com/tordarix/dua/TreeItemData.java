package com.tordarix.dua;

import com.tordarix.fileutils.CLFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of a folder's TreeItem: the files directly in that folder.
 */
public class TreeItemData {
	private List<CLFile> list = new ArrayList<>();

	public List<CLFile> getList() {
		return list;
	}
}
