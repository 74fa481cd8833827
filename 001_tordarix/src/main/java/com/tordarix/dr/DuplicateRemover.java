package com.tordarix.dr;

import com.tordarix.dua.DiskUsageCreater;
import com.tordarix.fileutils.EventLog;
import com.tordarix.img.dr.IImgDR;
import com.tordarix.pr.pdf.PdfProtectCreater;
import com.tordarix.pr.pdf.PdfUnProtectCreater;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class DuplicateRemover {


    public static Shell shell = null;
    public static TabItem tabSearch = null, tabResult = null, tabAbout = null;
    public static ProgressBar progressBar = null;
    public static Composite statusBar = null;
    public static Label  statusLabel = null;

    public static void main(String[] args) throws IOException {
    	
        Display display = new Display();
        shell = new Shell(display);

        shell.setSize(900, 700);
        // The icon resource is looked up relative to the IImgDR class package.
        try (InputStream icon = IImgDR.class.getResourceAsStream("dr.ico")) {
            shell.setImage(new Image(display, icon));
        }
        

        // Main form
        create(shell);

        shell.open();
        // Standard SWT event loop: runs until the shell is closed, sleeping when no events are
        // pending.
        while (!shell.isDisposed()) {
                if (!display.readAndDispatch()) {
                       display.sleep();
                }
        }
        display.dispose();
        
        // Background search and file actions are stopped only after the display is disposed, so
        // their later UI updates must check for disposed widgets.
        if (SearcheCreater.findDuplicate != null) SearcheCreater.findDuplicate.stop();
        if (ResultCreater.fileAction != null) ResultCreater.fileAction.stop();
    }
   

    // Create main form
    private static void create(final Shell shell) {
    	shell.setText(DRConst.PROG_NAME + " " + DRConst.PROG_VERSION);
    	GridLayout gl = new GridLayout(1, false);    	
    	shell.setLayout(gl);
    	
    	TabFolder mainFolder = new TabFolder(shell, SWT.NONE);
    	GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    	mainFolder.setLayoutData(gd);
    	
    	// Tab #1 search file
    	tabSearch = new TabItem(mainFolder, SWT.NONE);
    	tabSearch.setText("Search");
    	tabSearch.setControl(SearcheCreater.create(mainFolder));
    	
    	// Tab #2 search result
    	tabResult = new TabItem(mainFolder, SWT.NONE);
    	tabResult.setText("Search result");
    	tabResult.setControl(ResultCreater.create(mainFolder));
    	
    	TabItem tabDiskUsage = new TabItem(mainFolder, SWT.NONE);
    	tabDiskUsage.setText("Disk usage");
    	tabDiskUsage.setControl(DiskUsageCreater.create(mainFolder));

    	TabItem tabProtect = new TabItem(mainFolder, SWT.NONE);
    	tabProtect.setText("Protect PDF");
    	tabProtect.setControl(PdfProtectCreater.create(mainFolder));

    	TabItem tabUnProtect = new TabItem(mainFolder, SWT.NONE);
    	tabUnProtect.setText("Unprotect PDF");
    	tabUnProtect.setControl(PdfUnProtectCreater.create(mainFolder));

    	// Tab #6 about program
    	tabAbout = new TabItem(mainFolder, SWT.NONE);
    	tabAbout.setText("About");
    	tabAbout.setControl(AboutCreater.create(mainFolder));
    	
    	// Status bar for progress    	
    	Composite statusBar = createProgressBar(shell);
    	gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
    	statusBar.setLayoutData(gd);
    	
    }
    
    /**
     * Builds the hidden progress bar and status label and also starts the status logger and
     * progress animation thread.
     */
    private static Composite createProgressBar(Composite parent) {
    	statusBar = new Composite(parent, SWT.NONE);
    	GridLayout gl = new GridLayout(2, false);
    	gl.horizontalSpacing = 0;
    	gl.marginTop = 0;
    	gl.marginBottom = 0;
    	gl.marginHeight = 0;
    	
    	statusBar.setLayout(gl);    	
    	GridData gd = new GridData(SWT.FILL, SWT.END, true, false);
    	gd.horizontalSpan = 0;
    	gd.verticalSpan = 0;
    	statusBar.setLayoutData(gd);
    	
    	progressBar = new ProgressBar(statusBar, SWT.SMOOTH);
    	gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    	gd.horizontalSpan = 0;
    	gd.verticalSpan = 0;
    	progressBar.setLayoutData(gd);
    	progressBar.setMaximum(100);
    	
    	statusLabel = new Label(statusBar, SWT.NONE);
    	statusLabel.setText("Some status message message");
    	gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
    	gd.horizontalSpan = 0;
    	gd.verticalSpan = 0;
    	gd.horizontalIndent = 10;    	
    	statusLabel.setLayoutData(gd);
    	
    	// Hidden until a file action starts; ResultCreater shows it and hides it again when the
    	// action finishes.
    	statusBar.setVisible(false);
    	
    	startProgress();
    	
    	return statusBar;
    }
    
    private static void startProgress() {

		// Replaces the shared logger so background work can report status text on this label.
		EventLog.OUT = new EventLog() {
			private long lastTime = 0;
			@Override
			public void log(final String event) {				
				long t = System.currentTimeMillis();
				// Throttles label updates to at most one every 100 ms; events arriving in between
				// are dropped, not queued.
				if (t - lastTime > 100) {
					// Log calls may come from worker threads, so the label is updated on the UI
					// thread.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							if (!statusLabel.isDisposed()) statusLabel.setText(event);
						}
					});
					lastTime = t;
				}
			}
		};
		
    	// Animates the bar as an indeterminate indicator: it steps by 7 every 300 ms, e.g. 0, 7,
    	// ..., 98, then 105 shows as full at 100 and restarts at 0.
    	new Thread(new Runnable() {
    		
    		int cur = 0;
			private static final int INCREMENT = 7;
    		
			@Override
			public void run() {
				// The loop ends once the bar is disposed after the shell closes.
				while (!progressBar.isDisposed()) {
					Display.getDefault().asyncExec(new Runnable() {						
						@Override
						public void run() {
							// The bar may be disposed between queuing and running this update.
							if (!progressBar.isDisposed()) {
								if (cur > progressBar.getMaximum()) {
									progressBar.setSelection(progressBar.getMaximum());
									cur = 0;
								} else {
									progressBar.setSelection(cur);
									cur = cur + INCREMENT;
								}
							}
						}
					});
					try { Thread.sleep(300); } catch (InterruptedException e) { e.printStackTrace(); }					
				} 				
			}
		}).start();
    }
}
