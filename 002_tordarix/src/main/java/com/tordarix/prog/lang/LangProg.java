/*
 * Singleton front for the program's texts: get looks a key up through LangText, and the setText
 * overloads put that text on an SWT label, button or group.
 */
package com.tordarix.prog.lang;

import com.tordarix.lang.LangText;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/** The program's texts (see LangText) and setting them on controls. */
public class LangProg {

    private static final LangProg INST = new LangProg();

    public static LangProg getInst() {
        return INST;
    }

    public String get(String key) {
        // A key without a text comes back as the key itself.
        return LangText.getInst().get(key);
    }

    public void setText(Label label, String key) {
        label.setText(get(key));
    }

    public void setText(Button button, String key) {
        button.setText(get(key));
    }

    public void setText(Group group, String key) {
        group.setText(get(key));
    }
}
