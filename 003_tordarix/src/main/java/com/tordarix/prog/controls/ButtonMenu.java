/*
 * A push button whose selection drops a pop-up menu of labelled actions just under it. Each
 * ButtonMenuItem pairs a label, an enable check and an action. The constructor creates one
 * MenuItem per entry and wires its selection to that entry's action. Each press of the button asks
 * every entry's enable check about the shared data object before showing the menu.
 */
package com.tordarix.prog.controls;

import com.tordarix.callback.Function;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Push button that drops a menu of items under itself; each item is enabled by its
 * IFuncIsEnable when the menu opens.
 */
public class ButtonMenu {
	private final Button button;
	private final Menu menu;

	/**
	 * Item order follows the given list. The same data object is passed to every enable check on
	 * every press.
	 */
	public ButtonMenu(Composite parent, String text, List<ButtonMenuItem> items, final Object data) {
		button = new Button(parent, SWT.PUSH);
		button.setText(text);
		menu = new Menu(button);

		// Kept in the same order as items, so index i in one list belongs to entry i in the other.
		final List<MenuItem> menuItems = new ArrayList<>();
		for (final ButtonMenuItem item : items) {
			MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
			menuItem.setText(item.text);
			menuItem.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) {
					item.func.execute();
				}
			});
			menuItems.add(menuItem);
		}

		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The items list is read again on every press and indexed in step with menuItems,
				// so it must keep the size and order it had when the menu was built.
				for (int i = 0; i < menuItems.size(); i++) {
					menuItems.get(i).setEnabled(items.get(i).funcIsEnable.isEnabled(data));
				}
				// Turns the event position, which is relative to the button, into display
				// coordinates, since a pop-up menu is placed on the screen.
				Point point = button.toDisplay(new Point(event.x, event.y));
				// Opens the menu just below the button, offset by the button height.
				menu.setLocation(point.x, point.y + button.getBounds().height);
				menu.setVisible(true);
			}
		});
	}

	/**
	 * Immutable holder for one entry. The outer class reads its private fields directly.
	 */
	public static class ButtonMenuItem {
		private final String text;
		private final IFuncIsEnable funcIsEnable;
		private final Function func;

		public ButtonMenuItem(String text, IFuncIsEnable funcIsEnable, Function func) {
			this.text = text;
			this.funcIsEnable = funcIsEnable;
			this.func = func;
		}
	}
}
