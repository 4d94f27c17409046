// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger.frame;

public abstract class XNamedValue extends XValue {
    private final String name;
    protected XNamedValue(String name) { this.name = name; }
    public String getName() { return name; }
}
