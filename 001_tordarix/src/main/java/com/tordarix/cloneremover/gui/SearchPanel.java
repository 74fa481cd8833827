/*
 * Lays out the search tab on a grid bag. A 30-column text field spans two columns in the top row,
 * a label and a button sit in the first column below it, and a label sits in the second column of
 * the fourth row.
 */
package com.tordarix.cloneremover.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.TextField;

import javax.swing.JButton;
import javax.swing.JPanel;

public class SearchPanel extends JPanel {
    public SearchPanel(){
        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);
        // One constraints object is reused for every component; setConstraints stores a copy, so
        // each later field change affects only the components added after it.
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        TextField tf = new TextField(30);
        gbl.setConstraints(tf, c);
        add(tf);

        c.gridwidth = 1;
        c.gridy = 1;
        Label l = new Label("Label 1");
        gbl.setConstraints(l, c);
        add(l);

        c.gridy = 2;
        JButton b2 = new JButton("Result button");
        gbl.setConstraints(b2,c);
        add(b2);

        c.gridx = 1;
        c.gridy = 3;
        c.anchor = GridBagConstraints.PAGE_END;
        Label l3 = new Label("Label 3");
        gbl.setConstraints(l3, c);
        add(l3);
    }

}
