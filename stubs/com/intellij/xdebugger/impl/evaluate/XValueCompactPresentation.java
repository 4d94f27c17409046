// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger.impl.evaluate;

import com.intellij.xdebugger.frame.presentation.XValuePresentation.XValueTextRenderer;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;

public interface XValueCompactPresentation {
    void renderValue(XValueTextRenderer renderer, XValueNodeImpl node);
}
