package com.tordarix.diverse;

import java.awt.Desktop;
import java.net.URI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class MFDialog {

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
