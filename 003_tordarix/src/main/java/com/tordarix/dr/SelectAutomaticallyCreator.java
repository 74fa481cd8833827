/*
 * Builds a modal SWT dialog with four radio choices and blocks the caller until it closes. The
 * radio at each index matches the same index in both TEXTS and COMPARATORS. OK passes the chosen
 * comparator to the onSelect callback, while Cancel or closing the window passes nothing. For
 * example, the second radio hands on the reversed last-modified order, which puts the newest file
 * first.
 */
package com.tordarix.dr;

import com.tordarix.callback.FunctionSet;
import com.tordarix.fileutils.CLFile;

import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal dialog choosing which file of each group stays unchecked: the first one by the chosen
 * comparator, which OK hands on.
 */
public class SelectAutomaticallyCreator {
	/**
	 * The order must match COMPARATORS index by index.
	 */
	private static final String[] TEXTS = { "Keep the oldest", "Keep the newest", "Keep the shortest path", "Keep the longest path" };
	private static final Comparator<CLFile> OLDEST = new Comparator<CLFile>() {
		@Override
		public int compare(CLFile o1, CLFile o2) {
			return o1.getLastModified().compareTo(o2.getLastModified());
		}
	};
	private static final Comparator<CLFile> SHORTEST = new Comparator<CLFile>() {
		@Override
		public int compare(CLFile o1, CLFile o2) {
			return Integer.compare(o1.getPath().length(), o2.getPath().length());
		}
	};
	/**
	 * The reversed forms give newest and longest path: index 3 puts the path with the most
	 * characters first.
	 */
	private static final List<Comparator<CLFile>> COMPARATORS = List.of(OLDEST, OLDEST.reversed(), SHORTEST, SHORTEST.reversed());

	private final FunctionSet<Comparator<CLFile>> onSelect;

	public SelectAutomaticallyCreator(FunctionSet<Comparator<CLFile>> onSelect) {
		this.onSelect = onSelect;
	}

	public void create() {
		Display display = Display.getDefault();
		final Shell dialogShell = new Shell(display, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		dialogShell.setText("Select automatically");
		dialogShell.setLayout(new GridLayout(2, true));

		final Button[] radios = new Button[TEXTS.length];
		for (int i = 0; i < TEXTS.length; i++) {
			radios[i] = new Button(dialogShell, SWT.RADIO);
			radios[i].setText(TEXTS[i]);
			GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
			gd.horizontalSpan = 2;
			radios[i].setLayoutData(gd);
		}
		// Preselected, so OK has a choice even when the user clicks nothing.
		radios[0].setSelection(true);

		Button okButton = new Button(dialogShell, SWT.PUSH);
		okButton.setText("OK");
		GridData gd = new GridData(SWT.END, SWT.END, true, true);
		gd.minimumWidth = 75;
		okButton.setLayoutData(gd);
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				for (int i = 0; i < radios.length; i++) {
					if (radios[i].getSelection()) {
						// Radios in one parent exclude each other, so the callback gets a single
						// comparator.
						onSelect.get(COMPARATORS.get(i));
					}
				}
				// Disposing the shell ends the event loop at the end of create.
				dialogShell.dispose();
			}
		});

		Button cancelButton = new Button(dialogShell, SWT.PUSH);
		cancelButton.setText("Cancel");
		gd = new GridData(SWT.BEGINNING, SWT.END, true, true);
		gd.minimumWidth = 75;
		cancelButton.setLayoutData(gd);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				dialogShell.dispose();
			}
		});
		// Pressing Enter triggers OK.
		dialogShell.setDefaultButton(okButton);

		dialogShell.pack();
		Rectangle screenSize = display.getPrimaryMonitor().getBounds();
		Rectangle bounds = dialogShell.getBounds();
		// Centres the dialog on the primary monitor: a 1920-wide screen and a 300-wide dialog give
		// x = 810.
		dialogShell.setLocation((screenSize.width - bounds.width) / 2, (screenSize.height - bounds.height) / 2);
		dialogShell.open();
		// Blocks the caller until the dialog is closed
		while (!dialogShell.isDisposed()) {
			// Sleeps when no event is pending instead of spinning.
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
}
