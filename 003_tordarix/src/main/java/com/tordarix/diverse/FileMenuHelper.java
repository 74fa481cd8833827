/*
 * Attaches push items to a control's context menu, creating and installing that menu on first use
 * so that repeated calls add to one shared menu. Each item runs its callback when selected and
 * re-reads its enabled state from a supplier every time the context menu is requested. The file
 * helper builds a "Run" item (files only) and an "Open folder" item, both enabled only while the
 * supplied path is non-empty, and reads the path afresh on each action.
 */
package com.tordarix.diverse;

import com.tordarix.callback.FuncionGet;
import com.tordarix.callback.Function;
import com.tordarix.fileutils.diverse.FileUtils;
import com.tordarix.fileutils.diverse.OSUtils;
import com.tordarix.fileutils.diverse.StringUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class FileMenuHelper {
	/**
	 * Reuses the control's existing menu, so items added by earlier calls stay in place.
	 */
	public static Menu createMenuIfNotExist(Control control) {
		Menu result = control.getMenu();
		if (result == null) {
			result = new Menu(control);
			control.setMenu(result);
		}
		return result;
	}

	public static void addItem(final Control control, final String text, final FuncionGet<Boolean> enable,
			final Function func) {
		Menu menu = createMenuIfNotExist(control);
		final MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
		menuItem.setText(text);
		menuItem.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				func.execute();
			}
		});
		// Refresh the enabled state each time the context menu is requested
		control.addListener(SWT.MenuDetect, new Listener() {
			@Override
			public void handleEvent(Event event) {
				menuItem.setEnabled(enable.get());
			}
		});
	}

	public static void addFileItems(final Control control, final boolean isFolder, final FuncionGet<String> getFullPath) {
		// The path is fetched on every menu request, so items follow the current selection.
		FuncionGet<Boolean> enable = new FuncionGet<Boolean>() {
			@Override
			public Boolean get() {
				return !StringUtils.isEmpty(getFullPath.get());
			}
		};
		if (!isFolder) {
			addItem(control, "Run", enable, new Function() {
				@Override
				public void execute() {
					OSUtils.openFolderOrRunFile(getFullPath.get());
				}
			});
		}
		addItem(control, "Open folder", enable, new Function() {
			@Override
			public void execute() {
				String fullPath = getFullPath.get();
				// For a file the containing folder is opened, while a folder path is opened as it
				// is.
				if (!isFolder) {
					fullPath = FileUtils.getFolder(fullPath);
				}
				OSUtils.openFolderOrRunFile(fullPath);
			}
		});
	}
}
