/*
 * STAND-IN: the registration splash of the priced build is not part of these sources (no key
 * format, no registration code exists). This stand-in keeps the check in force: it says the copy
 * is not registered and always refuses.
 */
package com.tordarix.prog.register;

import com.tordarix.dr.DuplicateRemover;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;

public class SplashCreater {

	/**
	 * @param flag unused by the stand-in
	 * @return true: the action is refused, always
	 */
	public static boolean create(boolean flag) {
		MessageBox dialog = new MessageBox(DuplicateRemover.shell, SWT.ICON_INFORMATION | SWT.OK);
		dialog.setText("Not registered");
		dialog.setMessage("This copy is not registered, so only 20 files can be removed at once.");
		dialog.open();
		return true;
	}
}
