// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger.frame;

public abstract class XValue extends XValueContainer {
    public abstract void computePresentation(XValueNode node, XValuePlace place);
    public XValueModifier getModifier() { return null; }
    public String getEvaluationExpression() { return null; }
    public boolean canNavigateToSource() { return false; }
    public boolean canNavigateToTypeSource() { return false; }
    public void computeSourcePosition(XNavigatable navigatable) { navigatable.setSourcePosition(null); }
}
