// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger.frame;

public abstract class XValueContainer {
    public void computeChildren(XCompositeNode node) { node.addChildren(XValueChildrenList.EMPTY, true); }
}
