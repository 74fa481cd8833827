package com.tordarix.cloneremover.sample1;

import com.tordarix.cloneremover.gui.MainWindow;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

// Starting point to instantiate the program
public class Sample1App {
    public Sample1App() {
    }
    // Main entry point
    public static void main(String[] args) {
        // Window creation and look-and-feel setup run on the Swing event thread, as Swing
        // components must be touched only there.
        SwingUtilities.invokeLater(new Runnable() {
           public void run() {
              MainWindow app = MainWindow.getInstance();
                try {
                    // Any failure to apply the system look and feel is swallowed; the window still
                    // shows with the default one.
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                } catch (Throwable e) {
                }
                  app.setVisible(true);
           }
        });
    }
}
