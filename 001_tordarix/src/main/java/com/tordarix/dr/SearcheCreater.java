/*
 * Builds the SWT panel for a duplicate search: a list of folders, a choice of comparison method, a
 * list of file-type masks and a Start/Stop button. All widgets live in static fields, so create
 * must run before any handler fires, and the button handler reads them directly. On start it turns
 * the folder rows and type masks into a FileCriteria, picks an ADuplicateMethod from the radio
 * buttons and passes both to FindDuplicate. FindDuplicate is given two callbacks, and both post
 * their UI work through asyncExec, so they may be called from any thread.
 */
package com.tordarix.dr;

import com.tordarix.callback.Function;
import com.tordarix.callback.FunctionSet;
import com.tordarix.dr.helper.FileTypeHelper;
import com.tordarix.fileutils.ADuplicateMethod;
import com.tordarix.fileutils.AListFileAction;
import com.tordarix.fileutils.CLFile;
import com.tordarix.fileutils.DMFileProperty;
import com.tordarix.fileutils.DMMD5;
import com.tordarix.fileutils.DMSimilarImage;
import com.tordarix.fileutils.FileCriteria;
import com.tordarix.fileutils.FindDuplicate;
import com.tordarix.prog.utils.MFDialog;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class SearcheCreater {

	/**
	 * Folder rows; the text of each row is read back as a search path when a search starts.
	 */
	public static Table table;

	public static Button startButton;

	public static Group groupFolder;

	/**
	 * Held so the Stop branch can call stop on the search started by the last Start click.
	 */
	public static FindDuplicate findDuplicate;

	/**
	 * Each row carries its FileTypeHelper.Pair as item data, which the start handler casts, so
	 * rows must be filled through setType.
	 */
	public static Table tableTypes;

	private static Button radioMD5, radioProperty, radioImage, checkName, checkExt, checkSize, checkRotate;

	private static Spinner spinnerPercent;

	/**
	 * The folder and type groups share extra height, while the method group takes only the height
	 * it needs.
	 */
	public static Composite create(Composite parent) {
		Composite comp = new Composite(parent,SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		comp.setLayout(gl);

		Group group = createSearchFolderGroup(comp);
		GridData gd = new GridData(SWT.FILL, SWT.FILL,true,true);
		group.setLayoutData(gd);
		group = createMethodGroup(comp);
		group.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		group = createTypesGroup(comp);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Button start = createStart(comp);
		gd = new GridData (SWT.CENTER,SWT.BEGINNING,true,false);
		gd.minimumWidth = 100;
		start.setLayoutData(gd);
		return comp;
	}

	private static Button createStart(Composite parent) {
		startButton = new Button(parent, SWT.PUSH);
		startButton.setText("Start");
		startButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				System.gc();
				// Status bar visibility acts as the running flag: hidden means idle, so the click
				// starts a search; visible means a search is running, so the click stops it.
				if(!DuplicateRemover.statusBar.isVisible()){
					System.out.println("Start button");
					// A search needs at least one folder; with none the user is told and nothing
					// changes.
					if(table.getItemCount()<1){
						MFDialog.inform(DuplicateRemover.shell, "You need to add some folders");
						return;
					}

					DuplicateRemover.statusBar.setVisible(true);
					startButton.setText("Stop");
					// Locks the folder list so paths cannot be added or removed while the search
					// runs.
					groupFolder.setEnabled(false);
					
					// Clears results from the previous run before new ones arrive.
					ResultCreater.removeAll();
					ResultCreater.calcTotal();
					
					Function goodFinish = new Function(){
						@Override
						public void execute() {
							Display.getDefault().asyncExec(new Runnable(){
								@Override
								public void run(){
									// The posted runnable may run after the window has closed, and
									// SWT throws on disposed widgets, so it returns early.
									if(startButton.isDisposed()) return;
									DuplicateRemover.statusBar.setVisible(false);
									startButton.setText("Start");
									groupFolder.setEnabled(true);
								}
							});
						}
					};
					
					// Each list reported by the search is added to the result table on the UI
					// thread.
					AListFileAction addToResult = new AListFileAction(){
						@Override
						public void action(final List<CLFile> list) {
							Display.getDefault().asyncExec(new Runnable(){
								@Override
								public void run() {
									if(ResultCreater.tableResult.isDisposed()) return;
									ResultCreater.addResult(list);
								}
							});
							
						}
					};
					
					// The method is built from the current radio and check states, so changing
					// them during a search has no effect on it.
					findDuplicate = new FindDuplicate(getDuplicateMethod(), addToResult, goodFinish);

					FileCriteria fileCriteria = new FileCriteria();

					for(TableItem  ti:table.getItems()){
						fileCriteria.addPath(ti.getText());
					}
					// Only files matching a listed type are searched; with no type every file is.
					for (TableItem ti : tableTypes.getItems()) {
						fileCriteria.addMask(((FileTypeHelper.Pair) ti.getData()).mask);
					}

					findDuplicate.find(fileCriteria);
				}else{
					// Resets the idle UI at once instead of waiting for goodFinish; if goodFinish
					// runs afterwards, it sets the same values again.
					findDuplicate.stop();
					DuplicateRemover.statusBar.setVisible(false);
					startButton.setText("Start");
					groupFolder.setEnabled(true);
					System.out.println("Stop button");
				}
			}
		});
		return startButton;
	}

	private static Group createSearchFolderGroup(Composite parent) {
		groupFolder = new Group(parent, SWT.NONE);
		groupFolder.setText("Search folders");
		GridLayout gl = new GridLayout(1, false);
		groupFolder.setLayout(gl);
		Button addButton = new Button(groupFolder, SWT.PUSH);
		addButton.setText("Add...");
		GridData gd = new GridData (GridData.END,GridData.CENTER,false,false);
		addButton.setLayoutData(gd);
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				DirectoryDialog dd = new DirectoryDialog(DuplicateRemover.shell);
				dd.setMessage("Select a folder");
				// open returns null when the dialog is cancelled, and then no row is added.
				String dir = dd.open();
				if (dir != null) {
					TableItem item = new TableItem(table, SWT.NONE);
					item.setText(dir);
				}
			}
		});

		table = new Table(groupFolder, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
		table.setHeaderVisible(true);
		gd = new GridData(SWT.FILL, SWT.FILL,true,true);
		table.setLayoutData(gd);
		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setText("Path");
		column.setWidth(800);

		final Menu menu = new Menu(table);
		final MenuItem menuItemRemove = new MenuItem(menu, SWT.PUSH);
		menuItemRemove.setText("Remove");
		menuItemRemove.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// The MenuDetect listener disables this item when no row is selected, so the index
				// here is not -1.
				table.remove(table.getSelectionIndex());
			}
		});
		table.setMenu(menu);
		table.addListener(SWT.MenuDetect, new Listener() {
			@Override
			public void handleEvent(Event event) {
				menuItemRemove.setEnabled(table.getSelectionIndex() >= 0);
			}
		});
		return groupFolder;
	}

	/**
	 * Radios are checked in order: property, then image, and MD5 is the fallback, selected by
	 * default. With image chosen, 90 in the spinner and rotation unchecked, the result is
	 * DMSimilarImage(90, false).
	 */
	private static ADuplicateMethod getDuplicateMethod() {
		if (radioProperty.getSelection()) {
			return new DMFileProperty(checkName.getSelection(), checkExt.getSelection(), checkSize.getSelection());
		}
		if (radioImage.getSelection()) {
			return new DMSimilarImage(spinnerPercent.getSelection(), checkRotate.getSelection());
		}
		return new DMMD5();
	}

	/**
	 * Four-column grid, three rows: MD5 radio plus a spacer label spanning three cells; property
	 * radio plus three checks; image radio, spinner, "% similar" label and rotate check.
	 */
	private static Group createMethodGroup(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText("Search method");
		group.setLayout(new GridLayout(4, false));
		radioMD5 = new Button(group, SWT.RADIO);
		radioMD5.setText("Same content");
		radioMD5.setSelection(true);
		new Label(group, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		radioProperty = new Button(group, SWT.RADIO);
		radioProperty.setText("Same properties:");
		checkName = new Button(group, SWT.CHECK);
		checkName.setText("Name");
		checkName.setSelection(true);
		checkExt = new Button(group, SWT.CHECK);
		checkExt.setText("Extension");
		checkExt.setSelection(true);
		checkSize = new Button(group, SWT.CHECK);
		checkSize.setText("Size");
		checkSize.setSelection(true);
		radioImage = new Button(group, SWT.RADIO);
		radioImage.setText("Similar images:");
		spinnerPercent = new Spinner(group, SWT.BORDER);
		// Selection 90, range 50 to 100, no decimal digits, step 1, page step 10.
		spinnerPercent.setValues(90, 50, 100, 0, 1, 10);
		new Label(group, SWT.NONE).setText("% similar");
		checkRotate = new Button(group, SWT.CHECK);
		checkRotate.setText("Ignore rotation");
		return group;
	}

	private static Group createTypesGroup(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText("File types");
		group.setLayout(new GridLayout(1, false));
		Button addButton = new Button(group, SWT.PUSH);
		addButton.setText("Add...");
		addButton.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// A null pair opens the editor for a new type; a row is created only if the editor
				// calls back with a pair.
				FileTypeEditCreater.create(null, new FunctionSet<FileTypeHelper.Pair>() {
					@Override
					public void get(FileTypeHelper.Pair pair) {
						setType(new TableItem(tableTypes, SWT.NONE), pair);
					}
				});
			}
		});

		tableTypes = new Table(group, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
		tableTypes.setHeaderVisible(true);
		tableTypes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		TableColumn column = new TableColumn(tableTypes, SWT.NONE);
		column.setText("Name");
		column.setWidth(200);
		column = new TableColumn(tableTypes, SWT.NONE);
		column.setText("Mask");
		column.setWidth(400);

		final Menu menu = new Menu(tableTypes);
		final MenuItem menuItemEdit = new MenuItem(menu, SWT.PUSH);
		menuItemEdit.setText("Edit");
		menuItemEdit.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// Relies on the MenuDetect listener below, which disables Edit when nothing is
				// selected, so index 0 exists.
				final TableItem item = tableTypes.getSelection()[0];
				// Passes the existing pair, and the callback rewrites the same row in place.
				FileTypeEditCreater.create((FileTypeHelper.Pair) item.getData(), new FunctionSet<FileTypeHelper.Pair>() {
					@Override
					public void get(FileTypeHelper.Pair pair) {
						setType(item, pair);
					}
				});
			}
		});
		tableTypes.setMenu(menu);
		tableTypes.addListener(SWT.MenuDetect, new Listener() {
			@Override
			public void handleEvent(Event event) {
				menuItemEdit.setEnabled(tableTypes.getSelectionIndex() >= 0);
			}
		});
		return group;
	}

	/**
	 * Column 0 shows the name and column 1 the mask, and the pair itself is stored as data for the
	 * start handler.
	 */
	private static void setType(TableItem item, FileTypeHelper.Pair pair) {
		item.setText(0, pair.name);
		item.setText(1, pair.mask);
		item.setData(pair);
	}

}
