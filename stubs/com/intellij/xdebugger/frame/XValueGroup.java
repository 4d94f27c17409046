// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger.frame;

import javax.swing.Icon;

public abstract class XValueGroup extends XValueContainer {
    private final String name;
    protected XValueGroup(String name) { this.name = name; }
    public String getName() { return name; }
    public boolean isAutoExpand() { return false; }
    public boolean isRestoreExpansion() { return false; }
    public Icon getIcon() { return null; }
    public String getComment() { return null; }
}
