package com.tordarix.dr;

import com.tordarix.cloneremover.sample.filesearch.AListFileAction;
import com.tordarix.cloneremover.sample.filesearch.CLFile;
import com.tordarix.cloneremover.sample.filesearch.EventLog;
import com.tordarix.cloneremover.sample.filesearch.FileAction;
import com.tordarix.cloneremover.sample.filesearch.IFileAction;
import com.tordarix.diverse.MFFileUtils;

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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ResultCreater {

	public static Table tableResult = null;
	public static Button buttonAction = null;
	public static Menu menuAction = null;
	public static FileAction fileAction = null;
	public static Label labelTotal = null;
	
	/**
	 * Created when the class loads, so it needs a current Display, meaning first use must be on
	 * the UI thread after the Display exists.
	 */
	public static final Color COLOR_GRAY = new Color(Display.getCurrent(), 192, 192, 192);

	public static Composite create(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		comp.setLayout(gl);			
		
		// Toolbar 
		Composite compToolbar = createToolbar(comp);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		compToolbar.setLayoutData(gd);
		
		// Table of result 
		Composite compTableResult = createTableResult(comp);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		compTableResult.setLayoutData(gd);
		
		return comp;
	}
	
	private static Composite createToolbar(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		RowLayout rl = new RowLayout();
		rl.marginBottom = 0;
		comp.setLayout(rl);
		
		// Button with menu
		buttonAction = new Button(comp, SWT.PUSH);
		buttonAction.setText("Action");
		menuAction = new Menu(buttonAction);
				
		final MenuItem menuItemRemove = new MenuItem(menuAction, SWT.PUSH);
		menuItemRemove.setText("Remove");
		menuItemRemove.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {				
				// Deletion asks for confirmation first; anything but Yes leaves the files
				// untouched.
				MessageBox dialog = new MessageBox(DuplicateRemover.shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
				dialog.setText("Question");
				dialog.setMessage("Dou you want to delete the files?");

				int returnCode = dialog.open();
				if (returnCode == SWT.YES){
					DuplicateRemover.statusBar.setVisible(true);
					// Deletes each checked file; the second callback receives a list of files,
					// which is then removed from the table on the UI thread.
					fileAction = new FileAction(getListChecked(), new IFileAction() {					
						@Override
						public boolean action(CLFile f) {							
							EventLog.OUT.log("Removing... " + f.getPath());
							return (new File(f.getPath())).delete();
						}
					}, new AListFileAction() {					
						@Override
						public void action(final List<CLFile> list) {
							// Run on the UI thread to update the result
							Display.getDefault().asyncExec(new Runnable() {							
								@Override
								public void run() {
									// The window may already be closed when the action finishes.
									if (!DuplicateRemover.statusBar.isDisposed()) {
										DuplicateRemover.statusBar.setVisible(false);
										removeFromResult(list);
									}
								}
							});	
						}
					});
					
					fileAction.run();					
				}		
			}
		});
		
		buttonAction.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Remove is enabled only when at least one row is checked.
				menuItemRemove.setEnabled(!getListChecked().isEmpty());
				Point point = buttonAction.toDisplay(new Point(event.x, event.y));
				// Opens the menu just below the button, offset by the button height.
				menuAction.setLocation(point.x, point.y + buttonAction.getBounds().height);
				menuAction.setVisible(true);
			}
		});
	
		Button buttonDeselectAll = new Button(comp, SWT.PUSH);	
		buttonDeselectAll.setText("Deselect all");
		buttonDeselectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				deselectAll();
			}
		});
				
		return comp;
	}
	
	private static Composite createTableResult(Composite parent) {
		Composite compTableResult = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		compTableResult.setLayout(gl);
		
		labelTotal = new Label(compTableResult, SWT.NONE);
		labelTotal.setText("Total");
		labelTotal.setAlignment(SWT.RIGHT);		
		GridData gd = new GridData(GridData.END, GridData.CENTER, true, false);		
		gd.horizontalIndent = 15;
		labelTotal.setLayoutData(gd);		
		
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
		
		// Checking or selecting a row recomputes the totals line.
		tableResult.addListener(SWT.Selection, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				calcTotal();				
			}
		});
		
		calcTotal();
		
		return compTableResult;
	}
		
	public static List<CLFile> getListChecked() {
		List<CLFile> result = new ArrayList<>();
		for (TableItem ti : tableResult.getItems()) {
			if (ti.getChecked()) result.add((CLFile)ti.getData());
		}		
		return result;
	}
	
	// Deselect all
	public static void deselectAll() {
		for (TableItem ti : tableResult.getItems()) {
			ti.setChecked(false);
		}
		calcTotal();
	}
	
	/**
	 * Removes every row whose file is in list; rows are matched through a set, so duplicates in
	 * list are harmless.
	 */
	public static void removeFromResult(List<CLFile> list) {
		Set<CLFile> set = new HashSet<>(list);
		List<Integer> indexesList = new ArrayList<>(set.size());
		
		// Finding position for deleting
		TableItem[] tableItems = tableResult.getItems();
		for (int i = 0; i < tableItems.length; i++) {
			CLFile f = (CLFile)tableItems[i].getData();
			if (set.contains(f)) {				
				indexesList.add(i);
			}						
		}
		
		int[] indexes = new int[indexesList.size()];
		for (int i = 0; i < indexesList.size(); i++) {
			indexes[i] = indexesList.get(i);
		}
		// Removing all indexes in one call avoids shifting positions that removing rows one by one
		// would cause.
		tableResult.remove(indexes);
		calcTotal();
	}
	
	// Calculate total information
	public static void calcTotal() {
		int allCount = tableResult.getItems().length;
		int groupCount = 0;
		int duplcateCount = 0;
		int selectedCount = 0;
		long selectedSize = 0;
		
		Set<Integer> set = new HashSet<>(allCount);
		
		for (TableItem ti : tableResult.getItems()) {
			CLFile f = (CLFile)ti.getData();
			if (ti.getChecked()) {
				selectedCount++;
				// Size is summed as a long so large selections do not overflow.
				selectedSize = selectedSize + f.getSize();
			}
			
			if (set.contains(f.getGroup())) {
				// Duplicate
				duplcateCount++;				
			} else {				
				groupCount++;				
			}
			set.add(f.getGroup());							
		}
		
		String s = "%d duplicates, %d groups, %d files, %d selected (%s)";		
		labelTotal.setText(String.format(s, duplcateCount, groupCount, allCount, selectedCount, MFFileUtils.readableFileSize(selectedSize)));		
	}
	
	// Add file to result
	public static void addResult(List<CLFile> list) {
	
		Map<CLFile, Integer> setExist = new HashMap<>();
		TableItem[] tableItems = tableResult.getItems();
		for (int i = 0; i < tableItems.length; i++) {
			CLFile f = (CLFile)tableItems[i].getData();			 
			setExist.put(f, i);
		}		
		
		// Sort list to set same group together
		Collections.sort(list, new Comparator<CLFile>() {
			@Override
			public int compare(CLFile o1, CLFile o2) {				
				return (Integer.valueOf(o1.getGroup())).compareTo(Integer.valueOf(o2.getGroup()));
			}
		});		
		
		for (CLFile f : list) {
			
			// Files already marked as shown, or already present as a row, are skipped so repeated
			// calls add no duplicates.
			if (f.isInResult()) continue;
			if (setExist.keySet().contains(f)) continue;
			
			int index = -1; // Position to insert in result table
			// Inserts before the first existing row of the same group, or at the end for a new
			// group; the scan uses the table snapshot taken before this loop.
			for (int i = 0; i < tableItems.length; i++) {
				if (((CLFile)tableItems[i].getData()).getGroup() == f.getGroup()) {
					index = i;
					break;
				}
			}
			if (index < 0) index = tableItems.length;
		
			TableItem item = new TableItem(tableResult, SWT.NONE, index);
			item.setText(0, f.getFolder());
			item.setText(1, f.getFileName());
			item.setText(2, f.getSize() + " kb");
			item.setText(3, f.getLastModified().toString());
			item.setText(4, f.getGroup() + "");
			item.setData(f);	
			// Marks the file so later calls do not add it again.
			f.setInResult(true);
			
			// Even group numbers get a gray background so neighbouring groups can be told apart.
			if ((f.getGroup() % 2) == 0) {
				// Make each other group gray
				item.setBackground(COLOR_GRAY);				
			}
		}
			
		calcTotal();
	}
}
