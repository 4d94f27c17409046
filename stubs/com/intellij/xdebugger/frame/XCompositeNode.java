// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger.frame;

public interface XCompositeNode {
    void addChildren(XValueChildrenList children, boolean last);
    void setErrorMessage(String errorMessage);
}
