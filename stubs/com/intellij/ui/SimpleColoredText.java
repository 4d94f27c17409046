// Stand-in for the IntelliJ Platform.
package com.intellij.ui;

import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;

/** Keeps the fragments, their attributes and the icon that it is handed. */
public class SimpleColoredText implements ColoredTextContainer {
    public final List<String> fragments = new ArrayList<>();
    public final List<SimpleTextAttributes> attributes = new ArrayList<>();
    private Icon icon;

    public void append(String fragment, SimpleTextAttributes attributes) {
        fragments.add(fragment);
        this.attributes.add(attributes);
    }

    public Icon getIcon() { return icon; }
    public void setIcon(Icon icon) { this.icon = icon; }
    public String toString() { return String.join("", fragments); }
}
