package com.tordarix.dr;

import com.tordarix.prog.utils.MFDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class AboutCreater {
	
	/**
	 * Builds the About tab content; the group fills the width but keeps its natural height.
	 */
	public static Composite create(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		comp.setLayout(gl);			
		Group group = createAbout(comp);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		group.setLayoutData(gd);		
		return comp;
	}
	
	
	private static Group createAbout(Composite parent) {
		Group groupAbout = new Group(parent, SWT.NONE);
		groupAbout.setText("About software");
		GridLayout gl = new GridLayout(1, false);
		groupAbout.setLayout(gl);
		Label labelProgName = new Label(groupAbout, SWT.NONE);
		labelProgName.setText(DRConst.PROG_NAME + " " + DRConst.PROG_VERSION);
		// Shows the site address as a clickable link using the same string for both the text and
		// the target.
		MFDialog.labelUrl(groupAbout, DRConst.URL_SITE, DRConst.URL_SITE);		
		return groupAbout;
	}
}
