// Stand-in for the IntelliJ Platform.
package com.intellij.ui;

import javax.swing.Icon;

public interface ColoredTextContainer {
    void append(String fragment, SimpleTextAttributes attributes);
    Icon getIcon();
    void setIcon(Icon icon);
}
