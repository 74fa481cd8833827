/*
 * Shows a modal dialog for adding or editing a file type's name and mask, and blocks in its own
 * event loop until the dialog is disposed. create stores the pair and the save callback in static
 * fields that createMain and the OK listener read later, so a second call made before the first
 * returns would overwrite them. Pressing OK builds a new pair from the two text fields, hands it
 * to the callback only when both are non-empty, and then disposes the shell, which ends the loop.
 */
package com.tordarix.dr;

import com.tordarix.callback.FunctionSet;
import com.tordarix.dr.helper.FileTypeHelper;
import com.tordarix.fileutils.diverse.StringUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FileTypeEditCreater {
	private static Shell dialogShell;
	private static FileTypeHelper.Pair pair;
	private static FunctionSet<FileTypeHelper.Pair> onSave;
	private static Text nameText;
	private static Text maskText;

	public static void create(FileTypeHelper.Pair pair, FunctionSet<FileTypeHelper.Pair> onSave) {
		// A null pair becomes an empty one with type 0, so the title reads "Add".
		FileTypeEditCreater.pair = pair != null ? pair : new FileTypeHelper.Pair("", 0, "");
		FileTypeEditCreater.onSave = onSave;
		Display display = Display.getDefault();
		dialogShell = new Shell(display, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		createMain();
		// 400 wide, as high as Name, Mask and the OK button need.
		dialogShell.setSize(400, dialogShell.computeSize(400, SWT.DEFAULT).y);
		Rectangle screenSize = display.getPrimaryMonitor().getBounds();
		// Centers on the primary monitor: with a 1920x1080 screen the 400 wide dialog's left edge
		// is at 760.
		dialogShell.setLocation((screenSize.width - dialogShell.getBounds().width) / 2, (screenSize.height - dialogShell.getBounds().height) / 2);
		dialogShell.open();
		// Returns only after OK disposes the shell or the user closes the window.
		while (!dialogShell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	private static void createMain() {
		dialogShell.setText("".equals(pair.name) ? "Add" : "Edit");
		GridLayout gl = new GridLayout(2, false);
		dialogShell.setLayout(gl);
		new Label(dialogShell, SWT.None).setText("Name");
		nameText = new Text(dialogShell, SWT.BORDER | SWT.SINGLE);
		nameText.setText(pair.name);
		GridData gd = new GridData(SWT.FILL, GridData.CENTER, true, false);
		nameText.setLayoutData(gd);

		new Label(dialogShell, SWT.None).setText("Mask");
		maskText = new Text(dialogShell, SWT.BORDER | SWT.SINGLE);
		maskText.setText(pair.mask);
		gd = new GridData(SWT.FILL, GridData.CENTER, true, false);
		maskText.setLayoutData(gd);

		Button okButton = new Button(dialogShell, SWT.PUSH);
		okButton.setText("OK");
		// Spanning both columns and grabbing the spare space keeps the button centred at the
		// bottom.
		gd = new GridData(GridData.CENTER, GridData.END, true, true);
		gd.minimumWidth = 75;
		gd.horizontalSpan = 2;
		okButton.setLayoutData(gd);
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The type cannot be edited here, so it is carried over from the original pair.
				FileTypeHelper.Pair p = new FileTypeHelper.Pair(nameText.getText(), pair.type, maskText.getText());
				// Only save when both fields are filled in; the dialog closes either way
				if (!StringUtils.isEmpty(p.name) && !StringUtils.isEmpty(p.mask)) {
					onSave.get(p);
				}
				dialogShell.dispose();
			}
		});
	}
}
