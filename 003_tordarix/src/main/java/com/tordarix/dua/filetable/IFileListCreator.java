/*
 * Shared contract of the table and map views: build into a parent, show a tree item, clear,
 * dispose, and export.
 */
package com.tordarix.dua.filetable;

import java.io.OutputStream;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;

public interface IFileListCreator {
	void create(Composite parent);

	void update(TreeItem treeItem);

	void removeAll();

	void dispose();

	boolean isAllowExportType(int type);

	void export(int type, OutputStream os);
}
