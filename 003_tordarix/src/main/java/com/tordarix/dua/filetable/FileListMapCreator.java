/*
 * Draws the selected tree item's files as coloured rectangles whose areas follow file size, and
 * pops up a file's name, folder and size when the mouse hovers over its rectangle. update only
 * stores the tree item and requests a repaint; the paint listener then lays out rectangles with
 * calcXY, keeps that layout in map for the hover code, and colours each file with a random color
 * cached in mapColor. removeAll disposes the cached colors and clears both maps, and export saves
 * the canvas as PNG.
 */
package com.tordarix.dua.filetable;

import com.tordarix.fileutils.CLFile;
import com.tordarix.fileutils.diverse.FileUtils;
import com.tordarix.swt.SWTImageUtils;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

public class FileListMapCreator implements IFileListCreator {

	public static final FileListMapCreator INST = new FileListMapCreator();

	/**
	 * Static, so it is shared by every instance; nextInt(255) keeps each color component in 0 to
	 * 254.
	 */
	private static Random rnd = new Random();

	protected Canvas canvas;

	@Override
	public void create(Composite parent) {

		canvas = new Canvas(parent, SWT.NONE);

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		canvas.setLayoutData(gd);

		canvas.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				Rectangle b = canvas.getClientArea();
				// Paints into the client area on every paint event, so the layout is recomputed
				// whenever the canvas repaints or is resized.
				paint(e.gc, b.x, b.y, b.width, b.height);
			}
		});

		// Closes the popup when the mouse leaves its label or clicks it; the shell to close is
		// found through the label.
		Listener labelListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				Label label = (Label) event.widget;
				Shell shell = label.getShell();
				switch (event.type) {
				case SWT.MouseExit:
					shell.dispose();
					break;
				case SWT.MouseDown:
					shell.dispose();
					break;
				}
			}
		};

		// Implement a "fake" tooltip
		final Listener tableListener = new Listener() {
			// The popup shell and label currently shown, or null when none is open; they persist
			// across events in this listener.
			Shell tip = null;
			Label label = null;

			@Override
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.Dispose:
				case SWT.KeyDown:
				// A key press, a mouse move or disposal of the canvas closes any open popup.
				case SWT.MouseMove: {
					if (tip == null) {
						break;
					}
					tip.dispose();
					tip = null;
					label = null;
					break;
				}
				case SWT.MouseHover: {
					Folder folder = null;
					Rect r = null;
					// Takes the first rectangle that contains the hover point, searching the
					// layout saved by the last paint.
					for (Entry<Folder, Rect> entry : map.entrySet()) {
						if (entry.getValue().isHere(event.x, event.y)) {
							folder = entry.getKey();
							r = entry.getValue();
							break;
						}
					}
					if (folder != null) {
						if (r == null) {
							break;
						}
						// An older popup that is still open is closed first, so only one is shown
						// at a time.
						if (tip != null && !tip.isDisposed()) {
							tip.dispose();
						}
						tip = new Shell(canvas.getShell(), SWT.ON_TOP | SWT.NO_FOCUS | SWT.TOOL);
						tip.setBackground(canvas.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
						FillLayout layout = new FillLayout();
						layout.marginWidth = 2;
						tip.setLayout(layout);
						label = new Label(tip, SWT.NONE);
						label.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
						label.setBackground(canvas.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
						label.setData("_TABLEITEM", folder); //$NON-NLS-1$
						label.setText(getHintText(folder));
						label.addListener(SWT.MouseExit, labelListener);
						label.addListener(SWT.MouseDown, labelListener);
						Point size = tip.computeSize(SWT.DEFAULT, SWT.DEFAULT);
						// The popup is placed at the rectangle's top-left corner, converted to
						// display coordinates, and sized to fit its text.
						Point pt = canvas.toDisplay(r.x1, r.y1);
						tip.setBounds(pt.x, pt.y, size.x, size.y);
						tip.setVisible(true);
					}
				}
				}
			}
		};
		canvas.addListener(SWT.Dispose, tableListener);
		canvas.addListener(SWT.KeyDown, tableListener);
		canvas.addListener(SWT.MouseMove, tableListener);
		canvas.addListener(SWT.MouseHover, tableListener);
	}

	/**
	 * Popup text of three lines: file name, folder and readable size.
	 */
	protected String getHintText(Folder folder) {
		return "file name: " + folder.f.getFileName() + "\n" + "path: "
				+ folder.f.getFolder() + "\n" + "size: "
				+ FileUtils.readableFileSize(folder.f.getSize());
	}

	private void paint(GC gc, int x, int y, int width, int height) {
		Color colorWhite = canvas.getDisplay().getSystemColor(SWT.COLOR_WHITE);

		// The area is cleared and then filled white; a gradient whose start and end colors are
		// equal is a solid fill.
		gc.fillRectangle(new Rectangle(x, y, width, height));

		gc.setForeground(colorWhite);
		gc.setBackground(colorWhite);
		gc.fillGradientRectangle(x, y, width, height, true);

		// Reads the tree item stored by update; files of size 0 have already been dropped.
		List<Folder> folderList = getFolderList(treeItem);

		// The early return matters because calcXY given an empty list would keep splitting it into
		// empty halves without end.
		if (folderList.isEmpty()) {
			return;
		}

		// The outer Rect uses exclusive end coordinates x+width and y+height, and map is replaced
		// by the new layout.
		map = calcXY(new Rect(x, y, x + width, y + height), folderList);
		for (Entry<Folder, Rect> entry : map.entrySet()) {
			int x1 = entry.getValue().x1;
			int y1 = entry.getValue().y1;
			int width1 = entry.getValue().getWidth();
			int height1 = entry.getValue().getHeight();

			gc.fillRectangle(new Rectangle(x1, y1, width1, height1));

			Color color = mapColor.get(entry.getKey().f);
			if (color == null) {
				// Colors are created once per file and kept in mapColor until removeAll disposes them.
				color = new Color(Display.getCurrent(), rnd.nextInt(255), rnd.nextInt(255), rnd.nextInt(255));
				mapColor.put(entry.getKey().f, color);
			}
			gc.setForeground(color);
			gc.setBackground(color);
			gc.fillGradientRectangle(x1, y1, width1, height1, true);
		}
	}

	/**
	 * Layout from the latest paint, read by the hover listener to find the rectangle under the
	 * mouse.
	 */
	private Map<Folder, Rect> map = new HashMap<>();
	/**
	 * Colors created by this class, one per file; removeAll disposes them.
	 */
	private Map<CLFile, Color> mapColor = new HashMap<>();

	/**
	 * Rectangle stored as two corners; width and height are x2-x1 and y2-y1.
	 */
	private static class Rect {
		int x1;
		int y1;
		int x2;
		int y2;

		public Rect(int x1, int y1, int x2, int y2) {
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
		}

		public int getWidth() {
			return x2 - x1;
		}

		public int getHeight() {
			return y2 - y1;
		}

		/**
		 * Points on any of the four edges count as inside.
		 */
		public boolean isHere(int x, int y) {
			if (x1 <= x && x2 >= x && y1 <= y && y2 >= y) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Wraps one file for layout; getSize returns the file size used as its weight.
	 */
	protected class Folder {
		CLFile f;

		public Folder(CLFile f) {
			this.f = f;
		}

		public long getSize() {
			return f.getSize();
		}
	}

	/**
	 * Only files of positive size get a rectangle, which also keeps every size sum that calcRect
	 * divides by above zero.
	 */
	protected List<Folder> getFolderList(TreeItem treeItem) {
		List<Folder> result = new ArrayList<>();
		if (treeItem == null) {
			return result;
		}

		// FileListTableCreatorThisFolder.getCLFileList returns an empty list for a null item.
		for (CLFile f : FileListTableCreatorThisFolder.getCLFileList(treeItem)) {
			if (f.getSize() > 0) {
				result.add(new Folder(f));
			}
		}
		return result;
	}

	private TreeItem treeItem;

	@Override
	public void update(TreeItem treeItem) {
		this.treeItem = treeItem;
		// Painting happens later in the paint listener, which reads the stored item.
		canvas.redraw();
		canvas.getParent().layout();
	}

	@Override
	public void removeAll() {
		// Each cached color is released here; files then receive new random colors on the next
		// paint.
		for (Color color : mapColor.values()) {
			color.dispose();
		}
		mapColor.clear();
		map.clear();
	}

	@Override
	public void dispose() {
		// removeAll runs first, so the cached colors are released before the canvas is disposed.
		removeAll();
		canvas.dispose();
	}

	/**
	 * Splits r along its longer side by each size's share of the sum: in a 100 wide box, sizes 300
	 * and 100 give the smaller part x1 to x1+25 and the larger part x1+26 to x2. Of equal sizes,
	 * the first one passed with first true gets the leading part.
	 */
	private Rect calcRect(Rect r, long firstSize, long secondSize, boolean first) {
		int difX = r.x2 - r.x1;
		int difY = r.y2 - r.y1;
		double maxFolder = firstSize;
		double minFolder = secondSize;

		boolean isSize0Min = false;

		if (maxFolder < minFolder || (maxFolder == minFolder && first)) {
			maxFolder = secondSize;
			minFolder = firstSize;
			isSize0Min = true;
		}

		double difSize = minFolder / (minFolder + maxFolder);

		if (difX > difY) {
			int newx = r.x1 + (int) (difX * difSize);
			return isSize0Min ? new Rect(r.x1, r.y1, newx, r.y2) : new Rect(newx + 1, r.y1, r.x2, r.y2);
		}
		int newy = r.y1 + (int) (difY * difSize);
		return isSize0Min ? new Rect(r.x1, r.y1, r.x2, newy) : new Rect(r.x1, newy + 1, r.x2, r.y2);
	}

	/**
	 * Splits the list by position, not by size: the first size/2 files go to one half and the rest
	 * to the other, and calcRect sizes each half's rectangle from the two summed sizes; recursion
	 * stops at one or two files. With three files of sizes 100, 200 and 100, the first gets
	 * 100/400 of the longer side, and the other two share the remaining 300/400.
	 */
	private Map<Folder, Rect> calcXY(Rect r, List<Folder> list) {
		Map<Folder, Rect> result = new HashMap<>();

		if (list.size() == 1) {
			result.put(list.get(0), r);
		} else if (list.size() == 2) {
			// The two calls compute the two sides of the same split; passing true for the first
			// file and false for the second keeps the parts complementary even when the sizes are
			// equal.
			result.put(list.get(0), calcRect(r, list.get(0).getSize(), list.get(1).getSize(), true));
			result.put(list.get(1), calcRect(r, list.get(1).getSize(), list.get(0).getSize(), false));
		} else {
			List<Folder> list1 = new ArrayList<>();
			List<Folder> list2 = new ArrayList<>();

			long size1 = 0;
			long size2 = 0;

			for (int i = 0; i < list.size(); i++) {
				if (i < list.size() / 2) {
					list1.add(list.get(i));
					size1 += list.get(i).getSize();
				} else {
					list2.add(list.get(i));
					size2 += list.get(i).getSize();
				}
			}

			result.putAll(calcXY(calcRect(r, size1, size2, true), list1));
			result.putAll(calcXY(calcRect(r, size2, size1, false), list2));
		}

		return result;
	}

	@Override
	public boolean isAllowExportType(int type) {
		if (FileListExportType.PNG == type) {
			return true;
		}
		return false;
	}

	@Override
	public void export(int type, OutputStream os) {
		// Other codes write nothing; the canvas content is saved as PNG through SWTImageUtils.
		if (FileListExportType.PNG == type) {
			SWTImageUtils.saveToPNG(canvas, os);
		}
	}
}
