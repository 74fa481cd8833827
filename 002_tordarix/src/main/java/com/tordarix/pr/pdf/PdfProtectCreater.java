/*
 * Builds an SWT panel for password-protecting a PDF. The panel holds, in order, a read-only path
 * field filled by a browse dialog, owner and user password fields, a grid of permission check
 * boxes, a row of encryption-type radio buttons and a protect button. Each builder stores its
 * widgets in the static fields and maps. The protect button's listener later reads them to check
 * the input, ask for an output path, combine the permission flags and call PdfHelper.protect. The
 * fields hold the widgets of the latest create call, so create must run before any listener fires.
 */
package com.tordarix.pr.pdf;

import com.tordarix.fileutils.diverse.StringUtils;
import com.tordarix.pdf.PdfHelper;
import com.tordarix.pr.PasswordConstGetter;
import com.tordarix.prog.lang.LangProg;
import com.tordarix.prog.utils.MFDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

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

public class PdfProtectCreater {

	/**
	 * Set by the builders during create and read by the listeners. fileText is disabled, so its
	 * only content is a path that the browse handler accepted.
	 */
	private static Text fileText, ownerPasText, userPasText;
	/**
	 * Keys are permission flag values and values are their check boxes; the protect handler ORs
	 * together the keys of the checked boxes.
	 */
	private static final Map<Integer, Button> mapPermissionButton = new HashMap<>();
	/**
	 * Keys are the encryption type codes passed to PdfHelper.protect; the first button put into
	 * the empty map is the one that starts selected.
	 */
	private static final Map<Integer, Button> mapEncryptionTypeButton = new HashMap<>();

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

		Composite compPermission = createPermission(comp);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		compPermission.setLayoutData(gd);

		Composite compEncryptionType = createEncryptionType(comp);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		compEncryptionType.setLayoutData(gd);

		// The button is centred and pinned to the bottom of its cell, and is at least 100 pixels
		// wide.
		Button start = createProtect(comp);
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
		fileText.setEnabled(false);

		Button addButton = new Button(group, SWT.PUSH);
		LangProg.getInst().setText(addButton, "BROWSE...");
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// An empty result means the dialog was cancelled, so the field keeps its previous
				// path.
				String fileName = MFDialog.INST.open(PasswordConstGetter.getPasCheckCreator().getFileMask());
				if (StringUtils.isEmpty(fileName)) {
					return;
				}
				if (!new File(fileName).canRead()) {
					MFDialog.INST.inform(LangProg.getInst().get("THE_FILE_CAN_T_NOT_BE_READ"));
					return;
				}
				// Input that is already encrypted is refused here, and any throwable from the
				// check is shown as a message instead of filling the field.
				try {
					if (PdfHelper.isEncrypted(fileName)) {
						MFDialog.INST.inform(LangProg.getInst().get("THE_FILE_ALREADY_ENCRYPTED"));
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
		// Both label and text pairs are laid out in a single row.
		final GridLayout gl = new GridLayout(5, false);
		group.setLayout(gl);

		Label label = new Label(group, SWT.NULL);
		LangProg.getInst().setText(label, "OWNER_PASSWORD");
		ownerPasText = new Text(group, SWT.BORDER | SWT.SINGLE);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		ownerPasText.setLayoutData(gd);

		label = new Label(group, SWT.NULL);
		LangProg.getInst().setText(label, "USER_PASSWORD");
		userPasText = new Text(group, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		userPasText.setLayoutData(gd);

		return group;
	}

	/**
	 * The same int is both the map key and the bit added to the permission mask when the box is
	 * checked.
	 */
	private static void addPermissionCheck(Composite parent, String text, final int allow) {
		final Button button = new Button(parent, SWT.CHECK);
		LangProg.getInst().setText(button, text);
		mapPermissionButton.put(allow, button);
	}

	private static Composite createPermission(Composite parent) {
		final Group group = new Group(parent, SWT.NULL);
		LangProg.getInst().setText(group, "PERMISSION");

		// PDF permission bit flags
		addPermissionCheck(group, "ALLOW_PRINTING", 2052);
		addPermissionCheck(group, "ALLOW_MODIFY_CONTENTS", 8);
		addPermissionCheck(group, "ALLOW_COPY", 16);
		addPermissionCheck(group, "ALLOW_MODIFY_ANNOTATIONS", 32);
		addPermissionCheck(group, "ALLOW_FILL_IN", 256);
		addPermissionCheck(group, "ALLOW_SCREENREADERS", 512);
		addPermissionCheck(group, "ALLOW_ASSEMBLY", 1024);
		addPermissionCheck(group, "ALLOW_DEGRADED_PRINTING", 4);

		// The layout is set after the boxes exist because the column count comes from the map:
		// eight boxes give 8 / 2 = 4 columns, so two rows.
		final GridLayout gl = new GridLayout(mapPermissionButton.size() / 2, false);
		group.setLayout(gl);

		return group;
	}

	private static void addEncryptionType(Composite parent, String text, final int type) {
		final Button button = new Button(parent, SWT.RADIO);
		button.setText(text);
		// Only the first button added to the empty map is preselected, which here is AES 256.
		if (mapEncryptionTypeButton.isEmpty()) {
			button.setSelection(true);
		}
		mapEncryptionTypeButton.put(type, button);
	}

	private static Composite createEncryptionType(Composite parent) {
		final Group group = new Group(parent, SWT.NULL);
		LangProg.getInst().setText(group, "ENCRYPTION_TYPE");

		addEncryptionType(group, "AES 256", 3);
		addEncryptionType(group, "AES 128", 2);
		addEncryptionType(group, "Standart 128", 1);
		addEncryptionType(group, "Standart 40", 0);

		// One column per radio button keeps the four types in a single row.
		final GridLayout gl = new GridLayout(mapEncryptionTypeButton.size(), false);
		group.setLayout(gl);

		return group;
	}

	private static Button createProtect(Composite parent) {
		final Button protectButton = new Button(parent, SWT.PUSH);
		LangProg.getInst().setText(protectButton, "PROTECT");

		protectButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The checks run in the order owner password, user password, file; the first
				// failure shows its message and returns before any save dialog opens.
				if (StringUtils.isEmpty(ownerPasText.getText())) {
					MFDialog.INST.inform(LangProg.getInst().get("YOU_MUST_ENTER_AN_OWNER_PASSWORD"));
					return;
				}
				if (StringUtils.isEmpty(userPasText.getText())) {
					MFDialog.INST.inform(LangProg.getInst().get("YOU_MUST_ENTER_AN_USER_PASSWORD"));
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

				// The order of the HashMap does not matter because OR is commutative. Example:
				// with printing and copy checked, the mask is 2052 | 16 = 2068; with nothing
				// checked, it stays 0.
				int permissions = 0;
				for (Map.Entry<Integer, Button> entry : mapPermissionButton.entrySet()) {
					if (entry.getValue().getSelection()) {
						permissions |= entry.getKey();
					}
				}

				// Defaults to 3, the code behind AES 256, if no radio reports a selection;
				// otherwise the first selected entry in map iteration order wins.
				int encryptionType = 3;
				for (Map.Entry<Integer, Button> entry : mapEncryptionTypeButton.entrySet()) {
					if (entry.getValue().getSelection()) {
						encryptionType = entry.getKey();
						break;
					}
				}

				// Any throwable is printed and shown in an error dialog, so the success message
				// appears only when protect returns normally.
				try {
					PdfHelper.protect(fileText.getText(), fileName, userPasText.getText(), ownerPasText.getText(),
							permissions, encryptionType);
				} catch (Throwable e) {
					e.printStackTrace();
					MFDialog.INST.error(e.getMessage());
					return;
				}
				MFDialog.INST.inform(LangProg.getInst().get("THE_FILE_WAS_PROTECTED!"));
			}
		});
		return protectButton;
	}

}
