// Stand-in for the IntelliJ Platform.
package com.intellij.icons;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/** Blank placeholders. */
public final class AllIcons {
    public static final class Debugger {
        public static final Icon Frame = new ImageIcon();
        public static final Icon Value = new ImageIcon();
    }
}
