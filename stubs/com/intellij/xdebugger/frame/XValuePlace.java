// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger.frame;

public enum XValuePlace {
    TREE, TOOLTIP
}
