// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger.frame;

import com.intellij.ui.ColoredTextContainer;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;

public abstract class XStackFrame extends XValueContainer {
    public Object getEqualityObject() { return null; }
    public XSourcePosition getSourcePosition() { return null; }
    public XDebuggerEvaluator getEvaluator() { return null; }
    /**
     * Empty here; IntelliJ appends the file and line.
     */
    public void customizePresentation(ColoredTextContainer component) {}
}
