/*
 * Builds the single top-level window of the application. It holds a tabbed pane with a search tab
 * and a result tab, over a status strip that has a progress bar on the left and a text label.
 */
package com.tordarix.cloneremover.gui;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;

public class MainWindow extends JFrame {
    private static MainWindow INST;

    /**
     * Creates the window lazily on the first call and returns the same frame afterwards. The
     * method is synchronized so that two concurrent first calls cannot build two frames.
     */
    public static synchronized MainWindow getInstance(){
        if (INST == null){
            INST = new MainWindow();
        }
        return INST;
    }

    private MainWindow(){
        super("Clone Remover");
        setBounds(100,100,750,550);
        // Closing this window ends the whole JVM, including any search threads that are still
        // running.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        JPanel mainPanel = new JPanel(new BorderLayout());
        add(mainPanel);

        JTabbedPane jtp = new JTabbedPane();

        jtp.add("Search",new SearchPanel());
        jtp.add("Result",new ResultPanel());
        mainPanel.add(jtp);

        JPanel statusPanel = new JPanel(new BorderLayout());

        JProgressBar progressBar = new JProgressBar();
        progressBar.setMinimum(1);
        progressBar.setMaximum(100);
        progressBar.setValue(30);

        statusPanel.add(progressBar,BorderLayout.WEST);

        statusPanel.add(new JLabel("Ready"));

        mainPanel.add(statusPanel,BorderLayout.SOUTH);
    }
}
