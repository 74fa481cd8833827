/*
 * A panel holding a single button, with no action attached.
 */
package com.tordarix.cloneremover.gui;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ResultPanel extends JPanel {
    public ResultPanel(){
        add(new JButton("Result button"));
    }
}
