package com.tordarix.prog.utils;

import com.tordarix.dr.DuplicateRemover;

import java.awt.Desktop;
import java.net.URI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/** Dialogs of the program; the instance ones open on DuplicateRemover.shell. */
public class MFDialog {

	public static final MFDialog INST = new MFDialog();

	/** Asks for a file to open, filtered by mask; the chosen path or null. */
	public String open(String mask) {
		FileDialog dialog = new FileDialog(DuplicateRemover.shell, SWT.OPEN);
		dialog.setFilterExtensions(new String[] { mask });
		return dialog.open();
	}

	/** Asks for a file to save, filtered by mask, confirming an overwrite; the chosen path or null. */
	public String saveAs(String mask) {
		FileDialog dialog = new FileDialog(DuplicateRemover.shell, SWT.SAVE);
		dialog.setFilterExtensions(new String[] { mask });
		dialog.setOverwrite(true);
		return dialog.open();
	}

	public void inform(String message) {
		inform(DuplicateRemover.shell, message);
	}

	public void error(String message) {
		MessageBox dialog = new MessageBox(DuplicateRemover.shell, SWT.OK | SWT.ICON_ERROR);
		dialog.setText("Error");
		dialog.setMessage(message);
		dialog.open();
	}

	public static void inform(Shell shell, String message) {
		MessageBox dialog = new MessageBox(shell, SWT.OK | SWT.ICON_INFORMATION);
		dialog.setText("Information");
		dialog.setMessage(message);
		dialog.open();
	}

	/**
	 * Creates a blue label with a hand cursor that opens url in the system browser on a
	 * left-button release.
	 */
	public static Label labelUrl(Composite parent, String text, final String url) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		Display display = parent.getShell().getDisplay();
		label.setCursor(display.getSystemCursor(SWT.CURSOR_HAND));
		label.setForeground(display.getSystemColor(SWT.COLOR_BLUE));
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Only button 1 (the primary button) opens the link; other buttons are ignored.
				if (e.button == 1) {
					Desktop desktop = null;
					if (Desktop.isDesktopSupported()) {
						desktop = Desktop.getDesktop();
					}
					// Browsing is skipped silently when the desktop API or its BROWSE action is
					// unavailable.
					if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
						try {
							// A malformed url or a browse failure is swallowed, so clicking simply
							// does nothing.
							desktop.browse(new URI(url));
						} catch (Exception ee) {
						}
					}
				}
			}
		});
		return label;
	}
}
