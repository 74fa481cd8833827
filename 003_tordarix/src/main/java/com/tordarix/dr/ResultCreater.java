/*
 * Builds and drives the results pane of a duplicate-file UI: a toolbar, a checkable table of found
 * files tagged with group numbers, a summary label, and a preview strip below the table. All state
 * lives in static fields, so create must run before any other method, because the others read
 * tableResult, labelTotal, buttonSmartSel and compPreview. Files enter through addResult, which
 * keeps rows of one group together. Checks are set by hand, by the Selection menu or by selectAuto
 * with a chosen comparator, and calcTotal refreshes the summary after each. Selecting a row
 * rebuilds the preview for that row's group from a 50-entry cache, and Remove passes the checked
 * files to a FileAction whose completion callback drops the list it receives from the table.
 */
package com.tordarix.dr;

import com.tordarix.audiotag.MusicTag;
import com.tordarix.audiotag.MusicTagHelper;
import com.tordarix.callback.Function;
import com.tordarix.callback.FunctionSet;
import com.tordarix.dr.helper.FileTypeHelper;
import com.tordarix.fileutils.AListFileAction;
import com.tordarix.fileutils.CLFile;
import com.tordarix.fileutils.EventLog;
import com.tordarix.fileutils.FileAction;
import com.tordarix.fileutils.IFileAction;
import com.tordarix.fileutils.diverse.FileUtils;
import com.tordarix.fileutils.diverse.StackMap;
import com.tordarix.prog.ProgInfo;
import com.tordarix.prog.controls.ButtonMenu;
import com.tordarix.prog.controls.ButtonMenu.ButtonMenuItem;
import com.tordarix.prog.controls.IFuncIsEnable;
import com.tordarix.prog.promo.PromoCreater;
import com.tordarix.prog.register.SplashCreater;
import com.tordarix.swt.FontUtils;
import com.tordarix.swt.SWTImageUtils;
import com.tordarix.swt.SWTImageUtils.PreparedImageData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Has no instance state; every member is static and serves the single pane that create builds.
 */
public class ResultCreater {

	/**
	 * Table with result files. Rows (TableItems) contains data in TableItem.data - CLFile.
	 */
	public static Table tableResult;
	/**
	 * Rewritten by calcTotal with the counts of duplicates, groups, files and checked files, plus
	 * the checked size.
	 */
	public static Label labelTotal;
	/**
	 * Content of scrolledCompPreview; holds one child group per file of the previewed file group.
	 */
	private static Group compPreview;
	public static ScrolledComposite scrolledCompPreview;
	/**
	 * Filled by createPreviewItems in step with listPreviewImage, so slot i of one list belongs to
	 * group i of the other.
	 */
	public static List<Group> listPreviewItemGroup = new ArrayList<>();
	// Images shown in the preview, one slot per preview group (null for files without an image)
	public static List<Image> listPreviewImage = new ArrayList<>();
	/**
	 * Shared by all preview rebuilds; images held here outlive the preview groups that show them.
	 */
	private static ResultCache resultCache = new ResultCache();
	private static Button buttonSmartSel;
	/**
	 * Holds the last delete operation started by Remove; each run replaces it.
	 */
	public static FileAction fileAction;
	/**
	 * Built on Display.getCurrent() when the class loads, so the class has to be first used on the
	 * UI thread; the background for even-numbered groups.
	 */
	public static final Color COLOR_GRAY = new Color(Display.getCurrent(), 192, 192, 192);

	/**
	 * Lays out the toolbar above a vertical sash that holds the table and the preview, and must be
	 * called once before any other method.
	 */
	public static Composite create(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		comp.setLayout(gridLayout);

		Composite compToolbar = createToolbar(comp);
		GridData gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		compToolbar.setLayoutData(gridData);

		// sashForm with two panes
		SashForm sashFormTableResultPreview = new SashForm(comp, SWT.VERTICAL);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		sashFormTableResultPreview.setLayoutData(gridData);

		Composite compTableResult = createTableResult(sashFormTableResultPreview);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		compTableResult.setLayoutData(gridData);

		createPreview(sashFormTableResultPreview);

		// Laying out first gives the sash real weights to adjust in the next steps.
		parent.layout();
		
		// The preview pane is set to 130 and the difference goes to the table, so the sum is kept;
		// for example, [500, 500] becomes [870, 130].
		int[] weights = sashFormTableResultPreview.getWeights();
		int previewHeight = 130;
		int dif = weights[1] - previewHeight;
		weights[1] = previewHeight;
		weights[0] += dif;
		sashFormTableResultPreview.setWeights(weights);

		return comp;
	}

	private static Composite createToolbar(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		RowLayout rowLayout = new RowLayout();
		rowLayout.marginBottom = 0;
		comp.setLayout(rowLayout);

		{ // Action menu
			// Remove is enabled only while at least one row is checked; the data argument is
			// ignored.
			IFuncIsEnable funcIsEnable = new IFuncIsEnable() {
				@Override
				public boolean isEnabled(Object data) {
					return !getListChecked().isEmpty();
				}
			};

			List<ButtonMenuItem> listButtonMenuItem = new ArrayList<>();
			listButtonMenuItem.add(new ButtonMenuItem("Remove", funcIsEnable, new Function() {
				@SuppressWarnings("synthetic-access")
				@Override
				public void execute() {
					// Ask for confirmation
					MessageBox dialog = new MessageBox(DuplicateRemover.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
					dialog.setText("Question");
					dialog.setMessage("Dou you want to delete the files?");
					// Any answer other than Yes, including closing the box, stops here before
					// anything is deleted.
					if (dialog.open() != SWT.YES) {
						return;
					}

					// Show the registration splash when removing more than 20 files
					PromoCreater.create();
					// The early return happens only when more than 20 files are checked, isPrice
					// holds and SplashCreater.create returns true; 20 checked files always go on
					// to deletion.
					if (getListChecked().size() > 20 && ProgInfo.INST.isPrice() && SplashCreater.create(false)) {
						return;
					}


					// Shown for the run and hidden again by the completion callback below.
					DuplicateRemover.statusBar.setVisible(true);
					// Each file is deleted with java.io.File.delete, whose boolean result is
					// handed back to FileAction.
					fileAction = new FileAction(getListChecked(), new IFileAction() { // Deletes each file
						@Override
						public boolean action(CLFile f) {
							EventLog.OUT.log("Removing... " + f.getPath());
							return new File(f.getPath()).delete();
						}
					}, new AListFileAction(){
						@SuppressWarnings("synthetic-access")
						@Override
						public void action(final List<CLFile> list) {
							// asyncExec runs the widget work on the UI thread whatever thread
							// calls back, and the disposed check skips it if the status bar is
							// gone by then.
							Display.getDefault().asyncExec(new Runnable() {
							    @Override
								public void run() {
							    	if (!DuplicateRemover.statusBar.isDisposed()) {
							    		DuplicateRemover.statusBar.setVisible(false);
							    		removeFromResult(list);
							    	}
							    }
							});
						}});
					fileAction.run();
				}
			}));
			// The Action menu holds the single Remove item.
			new ButtonMenu(comp, "Action", listButtonMenuItem, null);
		}

		// Its enabled state is kept by checkEnable, which turns it on only while the table has
		// rows.
		buttonSmartSel = new Button(comp, SWT.PUSH);
		buttonSmartSel.setText("Select automatically");
		buttonSmartSel.addSelectionListener(new SelectionAdapter() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void widgetSelected(SelectionEvent event) {
				// SelectAutomaticallyCreator gets this callback; when it passes a comparator to
				// get, selectAuto applies it to the table.
				FunctionSet<Comparator<CLFile>> func = new FunctionSet<Comparator<CLFile>>() {
					@Override
					public void get(Comparator<CLFile> object) {
						selectAuto(object);
					}
				};
				new SelectAutomaticallyCreator(func).create();
			}
		});

		{ // Selection
			// Shared by all three selection items: enabled whenever the table has any row.
			IFuncIsEnable funcIsEnable = new IFuncIsEnable() {
				@Override
				public boolean isEnabled(Object data) {
					if (tableResult.getItems().length > 0) {
						return true;
					} else {
						return false;
					}
				}
			};

			List<ButtonMenuItem> listButtonMenuItem = new ArrayList<>();
			listButtonMenuItem.add(new ButtonMenuItem("Deselect all", funcIsEnable, new Function() {
				@SuppressWarnings("synthetic-access")
				@Override
				public void execute() {
					setAllSelection(false);
				}
			}));
			listButtonMenuItem.add(new ButtonMenuItem("Select all", funcIsEnable, new Function() {
				@SuppressWarnings("synthetic-access")
				@Override
				public void execute() {
					setAllSelection(true);
				}
			}));
			listButtonMenuItem.add(new ButtonMenuItem("Invert selection", funcIsEnable, new Function() {
				@SuppressWarnings("synthetic-access")
				@Override
				public void execute() {
					// null tells setAllSelection to invert each row's current check.
					setAllSelection(null);
				}
			}));
			new ButtonMenu(comp, "Selection", listButtonMenuItem, null);
		}

		return comp;
	}
	
	/**
	 * Builds a map from group number to rows, sorts each group with the comparator, and checks
	 * every row but the first; calcTotal then refreshes the summary.
	 */
	static void selectAuto(final Comparator<CLFile> comparatorFile) {
		// sort table rows into groups
		Map<Integer, List<TableItem>> map = new HashMap<Integer, List<TableItem>>();
		// The group numbers come from each row's data, so every row must hold a CLFile, as
		// addResult sets.
		for (final TableItem ti : tableResult.getItems()) {
			CLFile f = (CLFile)ti.getData();
			List<TableItem> list = map.get(f.getGroup());
			if (list == null) {
				list = new ArrayList<>();
				map.put(f.getGroup(), list);
			}
			list.add(ti);
		}
		
		// Now select rows in each group
		Comparator<TableItem> comparator = new Comparator<TableItem>() {
			@Override
			public int compare(TableItem o1, TableItem o2) {
				return comparatorFile.compare((CLFile)o1.getData(), (CLFile)o2.getData());
			}
		};
		
		// The first file of each group by the comparator stays unchecked, the rest get checked
		for (Map.Entry<Integer, List<TableItem>> entry : map.entrySet()) {
			List<TableItem> list = entry.getValue();
			Collections.sort(list, comparator);
			// For a group sorted as A, B, C, A stays unchecked and B and C get checked; a group of
			// one file ends up with nothing checked.
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setChecked(i > 0);
			}
		}
		calcTotal();
	}
	
	/**
	 * Wraps compPreview in a vertically scrolling composite and starts hidden until
	 * updatePreviewItems finds something to show.
	 */
	private static Composite createPreview(Composite parent) {
		scrolledCompPreview = new ScrolledComposite(parent, SWT.V_SCROLL);

		GridLayout gridLayout = new GridLayout(1, false);
		scrolledCompPreview.setLayout(gridLayout);

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		scrolledCompPreview.setLayoutData(gridData);

		compPreview = new Group(scrolledCompPreview, SWT.NONE);
		compPreview.setText("Preview");
		RowLayout rowLayout = new RowLayout();
		rowLayout.marginBottom = 0;
		compPreview.setLayout(rowLayout);

		scrolledCompPreview.setContent(compPreview);
		scrolledCompPreview.setExpandHorizontal(true);
		scrolledCompPreview.setExpandVertical(true);

		// On every resize the minimum size is recomputed, so the preview groups wrap to the new
		// width and the scrollbar follows the new height.
		scrolledCompPreview.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				resizeScrolledCompPreview();
			}
		});

		setPreviewVisible(false);
		return compPreview;
	}

	/**
	 * Shows or hides both the group and its scroller, then re-lays out the parent so the change
	 * takes effect.
	 */
	private static void setPreviewVisible(boolean visible) {
		compPreview.setVisible(visible);
		scrolledCompPreview.setVisible(visible);
		scrolledCompPreview.getParent().layout();
	}

	/**
	 * The height needed at the current client width becomes the minimum size; with expandVertical
	 * set, taller content brings up the vertical bar.
	 */
	private static void resizeScrolledCompPreview() {
		Rectangle r = scrolledCompPreview.getClientArea();
		scrolledCompPreview.setMinSize(compPreview.computeSize(r.width, SWT.DEFAULT));
	}

	/**
	 * Rebuilds the preview from scratch on each call: it disposes the old groups and any listed
	 * image that is no longer cached, then builds groups for the selected row's file group if that
	 * group has an image or music file.
	 */
	public static void updatePreviewItems() {
		// Dispose old preview groups
		for (Group group : listPreviewItemGroup) {
			if (group != null && !group.isDisposed()) {
				group.dispose();
			}
		}
		listPreviewItemGroup.clear();

		// Each listed image is compared with every cached image, up to 50 entries, before it is
		// disposed.
		for (Image image : listPreviewImage) {
			if (image != null && !image.isDisposed()) {
				// We don't dispose if it is stored in cache, but it can be removed from cache, so check it too
				boolean exist = false;
				for (PreparedImageData pid : resultCache.mapImg.values()) {
					if (image.equals(pid.image)) {
						exist = true;
						break;
					}
				}
				if (!exist) {
					image.dispose();
				}
			}
		}
		listPreviewImage.clear();

		// Decide what is selected
		int group = -1;
		if (tableResult.getSelectionIndex() >= 0) {
			CLFile f = (CLFile) tableResult.getItem(tableResult.getSelectionIndex()).getData();
			group = f.getGroup();
		}

		// For each file in selected group...
		boolean isShow = false;
		if (group >= 0) {
			// Gathers every file of the group in table order, including files that are neither
			// images nor music; those get a group showing only their size.
			List<CLFile> list = new ArrayList<>();
			for (TableItem ti : tableResult.getItems()) {
				CLFile f = (CLFile) ti.getData();
				if (f.getGroup() == group) {
					// Show preview frame only if at least one file is an image or a music file
					list.add(f);
					if (!isShow) {
						// Check type of file 
						String ext = f.getExt().toLowerCase();
						if (FileTypeHelper.EXTS_IMG.contains(ext) ||
							MusicTagHelper.EXTS.contains(ext)) {
							isShow = true;
						}
					}
				}
			}
			if (isShow) {
				createPreviewItems(list);
			}
		}
		setPreviewVisible(isShow);

		// Sizing the content to the scroller's width makes RowLayout wrap there, and the minimum
		// size is then updated for scrolling.
		compPreview.setSize(compPreview.computeSize(scrolledCompPreview.getSize().x, SWT.DEFAULT));
		compPreview.getParent().layout();
		resizeScrolledCompPreview();
	}

	/**
	 * A null slot is appended to listPreviewImage before each file's content is built, so
	 * createPreviewImage can fill the last slot and the indexes stay matched with
	 * listPreviewItemGroup.
	 */
	public static void createPreviewItems(List<CLFile> list) {
		for (final CLFile f : list) {
			Group group = new Group(compPreview, SWT.NONE);
			group.setText(f.getFileName());
			listPreviewItemGroup.add(group);
			listPreviewImage.add(null);

			RowLayout rl = new RowLayout();
			rl.marginBottom = 0;
			rl.type = SWT.VERTICAL;
			rl.center = true;
			group.setLayout(rl);

			String ext = f.getExt().toLowerCase();
			if (FileTypeHelper.EXTS_IMG.contains(ext)) {
				createPreviewImage(f, group);
			} else if (MusicTagHelper.EXTS.contains(ext)) {
				createPreviewMusicTag(f, group);
			}
			// Size
			new Label(group, SWT.NONE).setText(FileUtils.readableFileSize(f.getSize()));
		}
	}
	
	/**
	 * A tag is read once per file and then served from the cache; when read returns null, only the
	 * size label appears, and the read is tried again on the next rebuild because nothing is
	 * cached.
	 */
	private static void createPreviewMusicTag(CLFile f, Group group) {
		MusicTag tag = resultCache.mapMusicTag.get(f);
		if (tag == null) {
			tag = MusicTagHelper.read(f.getPath());
			if (tag == null) {
				return;
			} else {
				resultCache.mapMusicTag.put(f, tag);
			}
		}
		// Labels stack vertically in this order: artist, album, title, bit rate and track length.
		new Label(group, SWT.NONE).setText(tag.getArtist());
		new Label(group, SWT.NONE).setText(tag.getAlbum());
		new Label(group, SWT.NONE).setText(tag.getTitle());
		new Label(group, SWT.NONE).setText(tag.getBitRate() + " kB/s");
		new Label(group, SWT.NONE).setText(tag.getTrackLength() + " s");
	}
	
	/**
	 * Caches preprared images and MusicTags. Stores last 50 used.
	 */
	static class ResultCache {
		private ResultCache() {}

		/**
		 * Keyed by CLFile, so cache hits rely on CLFile equality; StackMap makes the eviction
		 * choice, and this override only adds the disposal.
		 */
		private Map<CLFile, PreparedImageData> mapImg = new StackMap<CLFile, PreparedImageData>(50) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<CLFile, PreparedImageData> eldest) {
				boolean remove = super.removeEldestEntry(eldest);
				// An image pushed out is disposed here, unless the preview shows it: then
				// updatePreviewItems disposes it, as it is no longer cached.
				if (remove && !listPreviewImage.contains(eldest.getValue().image)) {
					eldest.getValue().image.dispose();
				}
				return remove;
			}
		};
		/**
		 * Has the same capacity as mapImg but is evicted on its own, so a file can keep its tag
		 * after losing its image.
		 */
		private Map<CLFile, MusicTag> mapMusicTag = new StackMap<>(50);

		/**
		 * Disposes every cached image, including any still on screen, so the preview has to be
		 * torn down first, as removeAll does.
		 */
		public void clear() {
			for (PreparedImageData pid : mapImg.values()) {
				pid.image.dispose();
			}
			mapImg.clear();
			mapMusicTag.clear();
		}
	}

	/**
	 * Uses a cached thumbnail or prepares one that fits 120x90, and stores it in the slot that
	 * createPreviewItems has just appended, so it must run right after that append.
	 */
	private static void createPreviewImage(final CLFile f, Group group) {
		try {
			PreparedImageData pid = resultCache.mapImg.get(f);
			if (pid == null) {
				pid = SWTImageUtils.prepareImageForPreview(group.getDisplay(), f.getPath(), 120, 90);
			}
			// With two preview files already built, this third file's slot index is 2; the paint
			// listener captures that index.
			final int listPreviewImageIndex = listPreviewImage.size() - 1;
			listPreviewImage.set(listPreviewImageIndex, pid.image);
			// The entry is put on a cache hit as well; a new entry may push out the eldest one and
			// trigger the disposal rule above.
			resultCache.mapImg.put(f, pid);
			
			// The canvas takes the scaled size, while the label added below reports pid.width by
			// pid.height.
			RowData rd = new RowData();
			rd.width = pid.newWidth;
			rd.height = pid.newHeight;
			Canvas canvas = new Canvas(group, SWT.NONE);
			canvas.setLayoutData(rd);
			// The image is looked up by its slot in listPreviewImage on every paint
			canvas.addPaintListener(new PaintListener() {
				@SuppressWarnings("synthetic-access")
				@Override
			    public void paintControl(PaintEvent e) {
					Image image = listPreviewImage.get(listPreviewImageIndex);
					e.gc.drawImage(image, 0, 0);
				}
			});

			// Width/height
			new Label(group, SWT.NONE).setText(pid.width + "x" + pid.height);
		} catch (Throwable e) {
		}
	}

	/**
	 * @param parent - tableResult parent element
	 * @return composite holding the total label and the result table
	 */
	private static Composite createTableResult(Composite parent) {
		// Puts the total label on top, right-aligned with a 500-pixel minimum width, then a check
		// table with five columns whose order matches the setText indexes in addResult.
		Composite compTableResult = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		compTableResult.setLayout(gridLayout);

		labelTotal = new Label(compTableResult, SWT.NONE);
		labelTotal.setText("Total");
		labelTotal.setAlignment(SWT.RIGHT);
		FontUtils.bold(labelTotal);
		GridData gd = new GridData(GridData.END, GridData.CENTER, true, false);
		gd.minimumWidth = 500;
		labelTotal.setLayoutData(gd);

		// table
		tableResult = new Table(compTableResult, SWT.CHECK | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		tableResult.setHeaderVisible(true);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableResult.setLayoutData(gd);
		TableColumn column = new TableColumn(tableResult, SWT.NONE);
		column.setText("Path");
		column.setWidth(400);
		column = new TableColumn(tableResult, SWT.NONE);
		column.setText("File name");
		column.setWidth(150);
		column = new TableColumn(tableResult, SWT.NONE);
		column.setText("Size");
		column.setWidth(100);
		column = new TableColumn(tableResult, SWT.NONE);
		column.setText("Date modified");
		column.setWidth(100);
		column = new TableColumn(tableResult, SWT.NONE);
		column.setText("Group");
		column.setWidth(50);

		// listeners
		tableResult.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				calcTotal();
				updatePreviewItems();
			}
		});

		// Shows zero counts before any rows exist; it also reads buttonSmartSel, which works
		// because create builds the toolbar first.
		calcTotal();
		return compTableResult;
	}

	/**
	 * @return files of the checked rows
	 */
	public static List<CLFile> getListChecked() {
		// A new list in table order on each call; empty when nothing is checked.
		List<CLFile> result = new ArrayList<>();
		for (TableItem ti : tableResult.getItems()) {
			if (ti.getChecked()) {
				result.add((CLFile) ti.getData());
			}
		}
		return result;
	}

	public static void setAllSelection(Boolean select) {
		for (TableItem ti : tableResult.getItems()) {
			// null inverts the current check state
			ti.setChecked(select != null ? select : !ti.getChecked());
		}
		calcTotal();
	}

	/**
	 * Matches rows by CLFile equality through a HashSet, and files that are not in the table are
	 * ignored.
	 */
	public static void removeFromResult(List<CLFile> list) {
		Set<CLFile> set = new HashSet<>(list);
		List<Integer> indexesList = new ArrayList<>(set.size());
		TableItem[] tableItems = tableResult.getItems();
		for (int i = 0; i < tableItems.length; i++) {
			if (set.contains(tableItems[i].getData())) {
				indexesList.add(i);
			}
		}
		// Table.remove takes an int array of indexes
		int[] indexes = new int[indexesList.size()];
		for (int i = 0; i < indexesList.size(); i++) {
			indexes[i] = indexesList.get(i);
		}
		// All indexes go in one call, so the positions never shift between single removals.
		tableResult.remove(indexes);
		calcTotal();
		updatePreviewItems();
	}
	
	/**
	 * Empties the table, then lets updatePreviewItems drop the preview groups and hide the preview
	 * before the cache is cleared.
	 */
	public static void removeAll() {
		tableResult.removeAll();
		updatePreviewItems();
		listPreviewImage.clear();
		listPreviewItemGroup.clear();

		// Cleared last, after updatePreviewItems has hidden the preview, so the cached images it
		// spared are disposed here.
		resultCache.clear();
	}

	/**
	 * The first row seen for each group number counts as a group and every later row counts as a
	 * duplicate; for rows with groups [1, 1, 2, 2, 2] that gives 2 groups, 3 duplicates and 5
	 * files.
	 */
	public static void calcTotal() {
		int allCount = tableResult.getItems().length;
		int groupCount = 0;
		int duplicateCount = 0;
		int selectedCount = 0;
		long selectedSize = 0;
		Set<Integer> set = new HashSet<Integer>(allCount);
		for (TableItem ti : tableResult.getItems()) {
			CLFile f = (CLFile)ti.getData();
			if (ti.getChecked()) {
				selectedCount++;
				selectedSize += f.getSize();
			}
			if (set.contains(f.getGroup())) {
				duplicateCount++;
			} else {
				groupCount++;
			}
			set.add(f.getGroup());
		}

		labelTotal.setText(String.format("%d duplicates, %d groups, %d files, %d selected (%s)", duplicateCount, groupCount, allCount, selectedCount, FileUtils.readableFileSize(selectedSize)));

		checkEnable();
	}

	/**
	 * The smart-select button works only while the table has rows.
	 */
	private static void checkEnable() {
		buttonSmartSel.setEnabled(tableResult.getItemCount() > 0);
	}

	/**
	 * Skips files already marked as in the result or already present as a row, and sorts the
	 * caller's list in place by group number; redraw is off for the whole insert.
	 */
	public static void addResult(List<CLFile> list) {
		tableResult.setRedraw(false);
		try {
			// store files in table just for speed
			Map<CLFile, Integer> mapExist = new HashMap<>();
			TableItem[] tableItems = tableResult.getItems();
			for (int i = 0; i < tableItems.length; i++) {
				mapExist.put((CLFile)tableItems[i].getData(), i);
			}

			// Sorting makes each group's files arrive one after another, so they are inserted
			// together.
			Collections.sort(list, new Comparator<CLFile>() {
				@Override
				public int compare(CLFile o1, CLFile o2) {
					return Integer.compare(o1.getGroup(), o2.getGroup());
				}
			});
			
			for (CLFile f : list) {
				if (!f.isInResult() && !mapExist.containsKey(f)) {
					int index = -1;
					// The new row goes before the first existing row of the same group, or at the
					// end if the group is new. The search uses the live table, so rows added in
					// this call keep each group together.
					for (int i = 0; i < tableResult.getItemCount(); i++) {
						if (((CLFile)tableResult.getItem(i).getData()).getGroup() == f.getGroup()) {
							index = i;
							break;
						}
					}
					
					// With table groups [3, 3, 5], a new file of group 5 goes to index 2, and a
					// file of group 7 goes to the end at index 3.
					if (index < 0) {
						index = tableResult.getItemCount();
					}
					
					TableItem item = new TableItem(tableResult, SWT.NONE, index);
					item.setText(0, f.getFolder());
					item.setText(1, f.getFileName());
					item.setText(2, FileUtils.readableFileSize(f.getSize()));
					item.setText(3, f.getLastModified().toString());
					item.setText(4, String.valueOf(f.getGroup()));
					item.setData(f);
					// The mark makes later addResult calls skip this file even when it appears
					// again in a new list.
					f.setInResult(true);

					// color every second group row by grey color
					if (f.getGroup() % 2 == 0) {
						item.setBackground(COLOR_GRAY);
					}
				}
			}
		} finally {
			// Sits in finally so redraw comes back even if building a row throws.
			tableResult.setRedraw(true);
		}
		// Runs after redraw is back on, so the summary and the button state match the new rows.
		calcTotal();
	}
}
