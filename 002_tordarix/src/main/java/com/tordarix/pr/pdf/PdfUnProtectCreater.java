/*
 * Builds an SWT panel for removing protection from a PDF. The panel holds a read-only path field
 * filled by a browse dialog that accepts only encrypted files, an owner password field and an
 * unprotect button. create assembles them in that order and stores the path and password widgets
 * in static fields. The button's listener reads those fields to check the input, ask for a
 * distinct output path and call PdfHelper.unprotect with the owner password, so create must run
 * before any listener fires.
 */
package com.tordarix.pr.pdf;

import com.tordarix.fileutils.diverse.StringUtils;
import com.tordarix.pdf.PdfHelper;
import com.tordarix.pr.PasswordConstGetter;
import com.tordarix.prog.lang.LangProg;
import com.tordarix.prog.utils.MFDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class PdfUnProtectCreater {

	private static Text fileText, ownerPasText;

	public static Composite create(Composite parent) {
		final Composite comp = new Composite(parent, SWT.NULL);
		final GridLayout gl = new GridLayout(1, false);
		comp.setLayout(gl);

		Composite compFilePath = createFilePath(comp);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		compFilePath.setLayoutData(gd);

		Composite compOptions = createPas(comp);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		compOptions.setLayoutData(gd);

		Button start = createUnProtect(comp);
		gd = new GridData(SWT.CENTER, SWT.END, true, false);
		gd.minimumWidth = 100;
		start.setLayoutData(gd);

		return comp;
	}

	private static Composite createFilePath(Composite parent) {
		final Group group = new Group(parent, SWT.NULL);
		group.setText("PDF");
		final GridLayout gl = new GridLayout(3, false);
		group.setLayout(gl);

		Label label = new Label(group, SWT.NULL);
		LangProg.getInst().setText(label, "PATH");

		fileText = new Text(group, SWT.BORDER | SWT.SINGLE);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		fileText.setLayoutData(gd);
		// Disabled so that the path changes only through the browse handler below.
		fileText.setEnabled(false);

		Button addButton = new Button(group, SWT.PUSH);
		LangProg.getInst().setText(addButton, "BROWSE...");
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				String fileName = MFDialog.INST.open(PasswordConstGetter.getPasCheckCreator().getFileMask());
				if (StringUtils.isEmpty(fileName)) {
					return;
				}

				// Only encrypted files are accepted; a throwable from the check is shown as a
				// message and leaves the field as it was.
				try {
					if (!PdfHelper.isEncrypted(fileName)) {
						MFDialog.INST.inform(LangProg.getInst().get("THE_FILE_IS_NOT_ENCRYPTED"));
						return;
					}
				} catch (Throwable e) {
					MFDialog.INST.inform(e.getMessage());
					return;
				}

				fileText.setText(fileName);
			}
		});

		return group;
	}

	private static Composite createPas(Composite parent) {
		final Group group = new Group(parent, SWT.NULL);
		LangProg.getInst().setText(group, "PASSWORD");
		// Two columns fit the single label and password pair in one row.
		final GridLayout gl = new GridLayout(2, false);
		group.setLayout(gl);

		Label label = new Label(group, SWT.NULL);
		LangProg.getInst().setText(label, "OWNER_PASSWORD");
		ownerPasText = new Text(group, SWT.BORDER | SWT.SINGLE);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		ownerPasText.setLayoutData(gd);

		return group;
	}

	private static Button createUnProtect(Composite parent) {
		final Button protectButton = new Button(parent, SWT.PUSH);
		LangProg.getInst().setText(protectButton, "UNPROTECT");

		protectButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Only the owner password is required. The checks run before the save dialog, so
				// missing input never leads to a prompt for an output path.
				if (StringUtils.isEmpty(ownerPasText.getText())) {
					MFDialog.INST.inform(LangProg.getInst().get("YOU_MUST_ENTER_AN_OWNER_PASSWORD"));
					return;
				}
				if (StringUtils.isEmpty(fileText.getText())) {
					MFDialog.INST.inform(LangProg.getInst().get("YOU_NEED_TO_BROWSE_A_FILE"));
					return;
				}
				String fileName = MFDialog.INST.saveAs(PasswordConstGetter.getPasCheckCreator().getFileMask());
				if (StringUtils.isEmpty(fileName)) {
					return;
				}
				// The output path must differ from the input; the comparison is on the exact
				// strings returned by the two dialogs.
				if (fileText.getText().equals(fileName)) {
					MFDialog.INST.error(LangProg.getInst().get("FILE_FOR_DECODING_CANT_MATCH_THE_ENCRYPTED_FILE"));
					return;
				}

				// Any throwable is printed and reported in an error dialog, so the success message
				// shows only after unprotect returns normally.
				try {
					PdfHelper.unprotect(fileText.getText(), fileName, ownerPasText.getText());
				} catch (Throwable e) {
					e.printStackTrace();
					MFDialog.INST.error(e.getMessage());
					return;
				}
				MFDialog.INST.inform(LangProg.getInst().get("THE_FILE_WAS_BE_UNPROTECTED!"));
			}
		});
		return protectButton;
	}

}
