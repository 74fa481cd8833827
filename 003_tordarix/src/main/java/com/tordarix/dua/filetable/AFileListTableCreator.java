/*
 * Builds a file table on an SWT Composite and fills it from a tree item chosen elsewhere;
 * subclasses supply the columns, which column indices are drawn as percent bars, and the row
 * values. create must run before update, removeAll, dispose or export, since they all use the
 * table it makes. update clears the table, asks getValueList for rows and remembers the tree item.
 * export calls getValueList again for that same item, so it writes freshly computed rows rather
 * than reading the table's cells. Each row carries its file object as item data, which the context
 * menu reads to get a path.
 */
package com.tordarix.dua.filetable;

import com.tordarix.callback.FuncionGet;
import com.tordarix.diverse.FileMenuHelper;
import com.tordarix.fileutils.CLFile;
import com.tordarix.fileutils.diverse.StringUtils;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;

public abstract class AFileListTableCreator implements IFileListCreator {
	private Table tableFiles;
	// CHECKSTYLE:OFF
	private Color colorGreen;
	private Color colorWhite;
	private Color colorListForeground;
	// CHECKSTYLE:ON

	private TreeItem lastTreeItem;

	@Override
	public void create(Composite parent) {
		// System colors are owned by the Display and must not be disposed, so these three are only
		// fetched here.
		colorGreen = parent.getDisplay().getSystemColor(SWT.COLOR_GREEN);
		colorWhite = parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		colorListForeground = parent.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND);

		tableFiles = new Table(parent, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableFiles.setLayoutData(gd);
		tableFiles.setHeaderVisible(true);

		// Draws a gradient percent bar in the percent columns
		tableFiles.addListener(SWT.PaintItem, new Listener() {
			public void handleEvent(Event event) {
				// Only cells whose column index is in the subclass's percent set get custom
				// painting; other cells are left as the table draws them.
				if (!getSetPercentColumn().contains(event.index)) {
					return;
				}
				GC gc = event.gc;
				TableItem item = (TableItem) event.item;
				// The cell text must parse as a double, which holds because getValueList writes a
				// rounded number there; other text in a percent column would throw here.
				double percent = Double.parseDouble(item.getText(event.index));
				Color foreground = gc.getForeground();
				Color background = gc.getBackground();

				int columnWidth = tableFiles.getColumn(event.index).getWidth();
				// Clears the whole cell with the current background before the bar is drawn over
				// it.
				gc.fillRectangle(new Rectangle(event.x, event.y, columnWidth - 1, event.height - 1));

				gc.setForeground(colorGreen);
				gc.setBackground(colorWhite);
				// The bar length scales the usable width by the percent: a 101-pixel column at 50
				// gives (100*50)/100 = 50 pixels.
				int width = (int) (((columnWidth - 1) * percent) / 100);
				gc.fillGradientRectangle(event.x, event.y, width, event.height, true);

				Rectangle rect2 = new Rectangle(event.x, event.y, width - 1, event.height - 1);
				gc.drawRectangle(rect2);
				gc.setForeground(colorListForeground);

				String text = percent + "%"; //$NON-NLS-1$
				Point size = event.gc.textExtent(text);
				int offset = Math.max(0, (event.height - size.y) / 2);
				// The label is placed 2 pixels in from the left and centred vertically; max(0,
				// ...) keeps it at the top when the text is taller than the row, and true draws it
				// transparently over the bar.
				gc.drawText(text, event.x + 2, event.y + offset, true);

				// Colors are restored from the saved pair so later cells paint with the
				// original foreground and background.
				gc.setForeground(foreground);
				gc.setBackground(background);
			}
		});

		FileMenuHelper.addFileItems(tableFiles, false, new FuncionGet<String>() {
			@Override
			public String get() {
				// Returns null when no row is selected; otherwise the first selected row's data
				// must be a CLFile, as stored by update from Value.data.
				if (tableFiles.getSelectionCount() < 1) {
					return null;
				}
				CLFile data = (CLFile) tableFiles.getSelection()[0].getData();
				return data.getPath();
			}
		});

		// Columns are created in getColumns order, which is also the order of each Value's cell
		// strings and of the export header.
		for (ColumnDescriptor cd : getColumns()) {
			TableColumn column = new TableColumn(tableFiles, SWT.NONE);
			column.setText(cd.text);
			column.setWidth(cd.width);
		}

		// Lays out the parent again so the new table takes its share of the grid.
		parent.layout();
	}

	@Override
	public void removeAll() {
		tableFiles.removeAll();
	}

	/**
	 * Called in create and again on each export, so the exported header follows whatever this
	 * returns at that moment.
	 */
	protected abstract List<ColumnDescriptor> getColumns();

	/**
	 * Header text and initial pixel width for one table column.
	 */
	public static class ColumnDescriptor {
		public String text;
		public int width;

		public ColumnDescriptor(String text, int width) {
			this.text = text;
			this.width = width;
		}
	}

	/**
	 * One row: cell strings in column order, plus an object stored as the row's item data.
	 */
	public static class Value {
		public List<String> list = new ArrayList<>();
		public Object data;
	}

	/**
	 * Builds the rows for a tree item; update and export both call it with the item most recently
	 * passed to update.
	 */
	protected abstract List<Value> getValueList(TreeItem treeItem);

	@Override
	public void update(TreeItem treeItem) {
		this.lastTreeItem = treeItem;
		// Redraw stays off while rows are rebuilt, and the finally block turns it back on even
		// when treeItem is null and the method returns early.
		tableFiles.setRedraw(false);
		try {
			tableFiles.removeAll();
			// A null item leaves the table empty but is still remembered, so a later export writes
			// only the header.
			if (treeItem == null) {
				return;
			}
			for (Value value : getValueList(treeItem)) {
				TableItem item = new TableItem(tableFiles, SWT.NONE);
				for (int i = 0; i < value.list.size(); i++) {
					// Cell i goes to column i; a Value with fewer strings than there are columns
					// leaves the remaining cells blank.
					item.setText(i, value.list.get(i));
				}
				item.setData(value.data);
			}
		} finally {
			tableFiles.setRedraw(true);
		}
	}

	/**
	 * Column indices whose cells are painted as bars; each such cell must hold numeric text.
	 */
	protected abstract Set<Integer> getSetPercentColumn();

	@Override
	public void dispose() {
		// The guard lets dispose run even after the widget was already disposed along with its
		// parent.
		if (!tableFiles.isDisposed()) {
			tableFiles.removeAll();
			tableFiles.dispose();
		}
	}

	@Override
	public boolean isAllowExportType(int type) {
		if (FileListExportType.CSV == type || FileListExportType.TEXT == type) {
			return true;
		}
		return false;
	}

	@Override
	public void export(int type, OutputStream os) {
		// Each field, including the last, is followed by a semicolon, so the header reads "File
		// name;Size;Percent;Date modified;" for the four-column table.
		if (type == FileListExportType.CSV) {
			PrintStream out = new PrintStream(os);
			try {
				String delimiter = ";";
				for (ColumnDescriptor cd : getColumns()) {
					out.print(cd.text);
					out.print(delimiter);
				}
				out.println();
				if (lastTreeItem != null) {
					for (Value value : getValueList(lastTreeItem)) {
						for (int i = 0; i < value.list.size(); i++) {
							out.print(value.list.get(i));
							out.print(delimiter);
						}
						out.println();
					}
				}
			} finally {
				// Closing the PrintStream also closes the caller's stream.
				out.close();
			}
		} else if (type == FileListExportType.TEXT) {
			PrintStream out = new PrintStream(os);
			try {
				List<ColumnDescriptor> columns = getColumns();
				List<Value> valueList = lastTreeItem != null ? getValueList(lastTreeItem) : new ArrayList<Value>(0);
				// Each column width starts at its header length, grows to its longest cell, then
				// gains 3 spaces of gap: header "Size" with a longest cell "1.2 MB" gives 9, so
				// "Size" is followed by 5 spaces.
				int[] maxWidths = new int[columns.size()];
				for (int i = 0; i < columns.size(); i++) {
					maxWidths[i] = columns.get(i).text.length();
				}
				for (Value value : valueList) {
					for (int i = 0; i < value.list.size(); i++) {
						if (maxWidths[i] < value.list.get(i).length()) {
							maxWidths[i] = value.list.get(i).length();
						}
					}
				}
				for (int i = 0; i < maxWidths.length; i++) {
					maxWidths[i] += 3;
				}
				for (int i = 0; i < columns.size(); i++) {
					out.print(columns.get(i).text);
					out.print(StringUtils.getCopyChar(' ', maxWidths[i] - columns.get(i).text.length()));
				}
				out.println();
				if (lastTreeItem != null) {
					for (Value value : valueList) {
						for (int i = 0; i < value.list.size(); i++) {
							out.print(value.list.get(i));
							out.print(StringUtils.getCopyChar(' ', maxWidths[i] - value.list.get(i).length()));
						}
						out.println();
					}
				}
			} finally {
				out.close();
			}
		}
	}
}
