/*
 * Builds the Swing main window on the event dispatch thread and checks that its tab pane shows
 * exactly the Search and Result tabs, in that order. findTabs searches the window's component tree
 * for the first tabbed pane.
 */
package com.tordarix.cloneremover.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The Swing "Clone Remover" window as Sample1App builds it.
 */
public class MainWindowTest {

    /**
     * Depth-first search: each child is tested before its own children, and the first JTabbedPane
     * found is returned. Returns null if the tree holds none.
     */
    private static JTabbedPane findTabs(Container parent) {
        for (Component c : parent.getComponents()) {
            if (c instanceof JTabbedPane) {
                return (JTabbedPane) c;
            }
            if (c instanceof Container) {
                JTabbedPane tabs = findTabs((Container) c);
                if (tabs != null) {
                    return tabs;
                }
            }
        }
        return null;
    }

    @Test
    public void windowHasSearchAndResultTabs() throws Exception {
        List<String> titles = new ArrayList<>();
        // Swing components must be built and read on the event dispatch thread. invokeAndWait
        // blocks until the block is done, so titles is filled before the assertion runs.
        SwingUtilities.invokeAndWait(() -> {
            MainWindow window = MainWindow.getInstance();
            try {
                JTabbedPane tabs = findTabs(window.getContentPane());
                for (int i = 0; i < tabs.getTabCount(); i++) {
                    titles.add(tabs.getTitleAt(i));
                }
            } finally {
                // The window is disposed even if reading the tabs fails, so it does not stay open
                // after the test.
                window.dispose();
            }
        });
        assertEquals(List.of("Search", "Result"), titles);
    }
}
